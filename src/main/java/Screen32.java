import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * A 32-bit pixel buffer: pixels holds 0xRRGGBB values row after row, and rowOffset holds the
 * index where each row starts.
 */
public class Screen32
{
    public int width, height;
    public int halfWidth, halfHeight;
    public int pixelCount;
    public int pixels[];
    public int rowOffset[];

    public Screen32(int width, int height)
    {
        int y;

        this.width = width;
        this.height = height;
        halfWidth = width / 2;
        halfHeight = height / 2;
        pixelCount = width * height;
        pixels = new int[pixelCount];

        rowOffset = new int[height];
        for(y = 0; y < height; y++)
            rowOffset[y] = y * width;
    }

    public int scanline()
    {
        return width;
    }

    public int height()
    {
        return height;
    }

    public int[] pixels()
    {
        return pixels;
    }

    public void loadImage(Image img)
    {
        int x;

        PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
        try { grabber.grabPixels(); } catch(InterruptedException ie) {}

        // The grabber gives alpha in the top byte; the buffer keeps colour only.
        for(x = 0; x < pixelCount; x++)
            pixels[x] &= 0xFFFFFF;
    }
}
