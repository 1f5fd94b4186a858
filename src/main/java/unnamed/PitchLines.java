package unnamed;

/**
 * Pitch geometry MatchView draws, as x,y pairs in the screen pixels MatchView.projectPoint gives
 * (before the camera is subtracted).
 */
final class PitchLines {
    // Top-left corners of the four net frames.
    static int[] netPositions = new int[8];
    // Polylines of 7 points: the halfway markings and the pitch outline.
    static int[] markingLines = new int[14];
    /**
     * Closed loop: the four corners and then back to (0, 0), repeated until all 7 points are
     * filled.
     */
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

    static {
        // Outline (touchlines and goal lines), the halfway line, the penalty areas (16.5 m deep,
        // 40.3 m wide) and the goal areas (5.5 m, 18.3 m), pitch x,y pairs projected in place.
        project(outerLines, new int[] {0, 0, 0, Board.LENGTH, Board.WIDTH, Board.LENGTH, Board.WIDTH, 0, 0, 0, 0, 0,
            0, 0});
        // All six points after the first are the same far end, so the 7-point polyline draws only
        // the halfway line at pitch y 16007.
        project(markingLines, new int[] {0, 16007, Board.WIDTH, 16007, Board.WIDTH, 16007, Board.WIDTH, 16007,
            Board.WIDTH, 16007, Board.WIDTH, 16007, Board.WIDTH, 16007});
        // The penalty boxes are open on the goal-line side and centred on x 8471, the centre
        // circle's x: (3451 + 13491) / 2 = 8471.
        project(areaLinesTop, new int[] {3451, 0, 3451, 5032, 13491, 5032, 13491, 0});
        project(areaLinesBottom, new int[] {3451, Board.LENGTH, 3451, 26983, 13491, 26983, 13491, Board.LENGTH});
        // The goal boxes are also centred on 8471: (6190 + 10752) / 2 = 8471.
        project(smallAreaTop, new int[] {6190, 0, 6190, 1677, 10752, 1677, 10752, 0});
        project(smallAreaBottom, new int[] {6190, Board.LENGTH, 6190, 30338, 10752, 30338, 10752, Board.LENGTH});
        // Marks: the centre circle, the two penalty arcs and the four corner arcs (tiles), then
        // the centre and penalty spots; each as pitch centre x,y and half-size x,y.
        int[] marks = {8471, 16007, 2278, 2790, 8471, 5590, 1800, 560, 8471, 26425, 1800, 560, 0, 0, 250, 300,
            Board.WIDTH, 0, 250, 300, 0, Board.LENGTH, 250, 300, Board.WIDTH, Board.LENGTH, 250, 300,
            8471, 16007, 0, 0, 8471, 3355, 0, 0, 8471, 28660, 0, 0};
        // Each mark reads 4 inputs (centre x, y and half-size x, y) and writes 2 values to each
        // output array.
        for (int mark = 0; mark < 10; mark++) {
            int x = marks[mark << 2];
            int y = marks[(mark << 2) + 1];
            MatchView.projectPoint(x, y, 0);
            markCenters[mark << 1] = MatchView.projected[0];
            markCenters[(mark << 1) + 1] = MatchView.projected[1];
            // The width is the screen x of (x, y + half-y) minus that of the corner (x - half-x, y
            // - half-y); the height is the screen y of (x + half-x, y) minus that corner's screen
            // y.
            MatchView.projectPoint(x, y + marks[(mark << 2) + 3], 0);
            int right = MatchView.projected[0];
            MatchView.projectPoint(x + marks[(mark << 2) + 2], y, 0);
            int bottom = MatchView.projected[1];
            MatchView.projectPoint(x - marks[(mark << 2) + 2], y - marks[(mark << 2) + 3], 0);
            // Marks 7 to 9, the spots, have zero half-size, so they get a fixed 3 by 2 instead.
            markSizes[mark << 1] = mark < 7 ? right - MatchView.projected[0] : 3;
            markSizes[(mark << 1) + 1] = mark < 7 ? bottom - MatchView.projected[1] : 2;
        }
        // Each net frame (19 by 44, its post at the pitch side: x 16..18 at y = 0, 0..2 at the far
        // end) stands on its post's ground point.
        project(netPositions, new int[] {Board.POST_LEFT, 0, Board.POST_RIGHT, 0, Board.POST_LEFT, Board.LENGTH,
            Board.POST_RIGHT, Board.LENGTH});
        for (int post = 0; post < 8; post += 2) {
            // Indexes 0 and 2 are the frames at pitch y 0. Subtracting 17 or 1, the middle column
            // of the post, puts the post on the ground point, and subtracting 44 makes the frame
            // stand on it.
            netPositions[post] -= post < 4 ? 17 : 1;
            netPositions[post + 1] -= 44;
        }
    }

    private PitchLines() {
    }

    /**
     * Projects x,y pairs at z 0 into the same indexes; into must be at least as long as points.
     */
    private static void project(int[] into, int[] points) {
        for (int i = 0; i < points.length; i += 2) {
            MatchView.projectPoint(points[i], points[i + 1], 0);
            into[i] = MatchView.projected[0];
            into[i + 1] = MatchView.projected[1];
        }
    }
}
