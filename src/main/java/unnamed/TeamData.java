package unnamed;

/**
 * Pitch geometry MatchView draws, as x,y pairs in the screen pixels MatchView.projectPoint gives
 * (before the camera is subtracted).
 */
final class TeamData {
    // Top-left corners of the four net frames.
    static int[] netPositions = new int[8];
    // Polylines of 7 points: the halfway markings and the pitch outline.
    static int[] markingLines = new int[14];
    static int[] outerLines = new int[14];
    // Polylines of 4 points: the penalty areas and the goal areas at both ends.
    static int[] areaLinesTop = new int[8];
    static int[] areaLinesBottom = new int[8];
    static int[] smallAreaTop = new int[8];
    static int[] smallAreaBottom = new int[8];
    // Ten marks as width,height and centre x,y pairs; the first seven are tiles copied from the
    // source x,y pairs in markSources.
    static int[] markSizes = new int[20];
    static int[] markCenters = new int[20];
    static int[] markSources = new int[14];

    private TeamData() {
    }
}
