/**
 * The slopes of a height map, read by Light.bumpLight: for each pixel, the difference of the
 * heights of its right and left neighbours in offsetX, and of those below and above in offsetY.
 * Flat ground gives 0, where the light shows as it is.
 */
public class BumpMap
{
    public int offsetX[];
    public int offsetY[];

    // The brightness of each pixel of heights is its height; edge pixels stand in for their
    // missing neighbours.
    public BumpMap(Screen32 heights)
    {
        int x, y, pos, left, right, up, down;

        offsetX = new int[heights.pixelCount];
        offsetY = new int[heights.pixelCount];

        for(y = 0; y < heights.height; y++)
        {
            for(x = 0; x < heights.width; x++)
            {
                pos   = heights.rowOffset[y] + x;
                left  = (x > 0) ? pos - 1 : pos;
                right = (x < heights.width - 1) ? pos + 1 : pos;
                up    = (y > 0) ? pos - heights.width : pos;
                down  = (y < heights.height - 1) ? pos + heights.width : pos;

                offsetX[pos] = height(heights.pixels[right]) - height(heights.pixels[left]);
                offsetY[pos] = height(heights.pixels[down]) - height(heights.pixels[up]);
            }
        }
    }

    private static int height(int pixel)
    {
        return (((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 3;
    }
}
