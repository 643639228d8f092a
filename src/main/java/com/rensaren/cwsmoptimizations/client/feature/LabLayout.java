/*
 * Computes the lab screen's panel and content rectangles from the screen size.
 */
package com.rensaren.cwsmoptimizations.client.feature;

public record LabLayout(int x, int width, int bodyTop, int bodyBottom, int contentX, int contentWidth, boolean sidebar) {
    public static LabLayout of(int screenWidth, int screenHeight) {
        int width = Math.min(820, screenWidth - 20);
        int x = (screenWidth - width) / 2;
        // The sidebar needs at least 410 x 240. For example, 854 x 480 gives width 820, x 17,
        // content at 141 with width 688, and a body from 62 to 428.
        boolean sidebar = screenWidth >= 410 && screenHeight >= 240;
        int side = sidebar ? 116 : 0;
        return new LabLayout(x, width, sidebar ? 62 : 78, screenHeight - 52,
                x + side + 8, width - side - 16, sidebar);
    }

    public int bodyHeight() { return this.bodyBottom - this.bodyTop; }

    /**
     * Kind 0 is 22 px, kind 1 is 40 px, and any other kind is 48 px.
     */
    public static int rowHeight(int kind) { return kind == 0 ? 22 : kind == 1 ? 40 : 48; }
}
