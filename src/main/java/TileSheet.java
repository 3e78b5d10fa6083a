/*
 * Cuts a rectangular region of an image into a grid of equal frames and draws one frame at a time.
 * create checks the region and frame size and computes where each frame's top-left corner sits in
 * the image. draw moves the target point by the anchor, can remap the frame index through
 * frameMap, and then clips the drawing to one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames of equal size cut from a region of one image. Frames are numbered
// from 0 at the top left, left to right and then top to bottom.
public final class TileSheet {

    private TileSheet() {
    }
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int[] frameMap;
    public int[] frameX;
    public int[] frameY;

    /**
     * Throws IllegalArgumentException unless the region lies inside the image and divides evenly
     * into frames.
     */
    public static final TileSheet create(Image img, int x, int y, int w, int h, int fw, int fh) {
        int width = img.getWidth();
        int height = img.getHeight();

        if (x < 0 | y < 0 | w <= 0 | h <= 0 | x + w > width | y + h > height | fw <= 0 | fh <= 0 | w % fw != 0 | h % fh != 0) {
            throw new IllegalArgumentException();
        }
        TileSheet tileSheet = new TileSheet();
        tileSheet.image = img;
        tileSheet.frameWidth = fw;
        tileSheet.frameHeight = fh;

        // For a 64 by 32 region with 16 by 16 frames, cols is 4 and frames is 8; frame 5 has row
        // 1, col 1, so it sits at (x + 16, y + 16).
        int cols = w / fw;
        int frames = cols * (h / fh);
        tileSheet.frameX = new int[frames];
        tileSheet.frameY = new int[frames];

        for (int n = frames; --n >= 0;) {
            int row = n / cols;
            int col = n % cols;
            tileSheet.frameX[n] = x + fw * col;
            tileSheet.frameY[n] = y + fh * row;
        }
        return tileSheet;
    }

    public final void draw(Graphics g, int frame, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= frameWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= frameWidth;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= frameHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameHeight;
        }
        if (frameMap != null) {
            // Optional lookup from requested index to stored frame; create leaves it null, so
            // indexes are used directly.
            frame = frameMap[frame];
        }
        // The clip limits output to the frame's rectangle, and drawing the whole image shifted by
        // the frame's offset places that frame at (x, y).
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - frameX[frame], y - frameY[frame], Graphics.TOP | Graphics.LEFT);
    }
}
