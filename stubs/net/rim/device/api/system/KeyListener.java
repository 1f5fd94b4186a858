/*
 * Stand-in for the BlackBerry device API interface net.rim.device.api.system.KeyListener, which no
 * package registry serves. The game only unregisters its canvas as one.
 */
package net.rim.device.api.system;

/**
 * Empty here; the BlackBerry interface declares the key callbacks.
 */
public interface KeyListener {
}
