/*
 * Declares a single method that returns a byte array for an integer index.
 */
package unnamed;

public interface ByteSource
{
    byte[] getBytes(int index);
}
