// Public Properties and Methods
// Light(width, height, light x coord, light y coord)
// tint(source, dest, r(0-256), g(0-256), b(0-256))
// moveTo(x, y);
// bumpLight(source, dest, bump map);
// copyRegion(source, dest);
//

public final class Light extends Screen32
{
    /**
     * Centre of the light square in the target image's pixel coordinates.
     */
    int lightX, lightY;
    /**
     * Position before the latest moveTo, used by copyRegion to restore the area the light last
     * covered.
     */
    int prevX,  prevY;
    public double angleX = 0.0, angleY = 0.0;
    int lut[];

    public Light(int width, int height, int xPos, int yPos)
    {
        super(width, height);
        lightX = xPos;
        lightY = yPos;
        prevX = xPos;
        prevY = yPos;

        lut = new int[256];
    }

    public void tint(Screen32 source, Screen32 dest, int r, int g, int b)
    {
        int x;
        int red, green, blue, pixel;

        // Loops over dest.pixelCount while reading source by the same index, so source must hold
        // at least that many pixels.
        for(x = 0; x < dest.pixelCount; x++)
        {
            pixel = source.pixels[x];
            // Each channel is multiplied by a factor where 256 means unchanged, and the bit shifts
            // below divide by 256: red 200 with r 128 becomes 25600, then 100.
            red   = ((pixel >> 16) & 0xFF) * r;
            green = ((pixel >> 8 ) & 0xFF) * g;
            blue  = ((pixel      ) & 0xFF) * b;

            // Capping at 0xffff keeps each result below 256 after the shift, so factors above 256
            // saturate instead of spilling into the next channel.
            if(red   > 0xffff) red   = 0xffff;
            if(green > 0xffff) green = 0xffff;
            if(blue  > 0xffff) blue  = 0xffff;

            dest.pixels[x] = (red << 8) & 0xFF0000 |
                             (green & 0xFF00) |
                             ((blue >> 8) & 0xFF);
        }
    }

    public void moveTo(int xPos, int yPos)
    {
        prevX = lightX;
        prevY = lightY;
        lightX = xPos;
        lightY = yPos;
    }

    public void bumpLight(Screen32 source, Screen32 dest, BumpMap bMap)
    {
        int r, g, b, bumpX, bumpY;
        int start, pos, size;
        int x, y;

        size = source.width * source.height;
        // Index in the target buffer of the top-left corner of the light square, which is centred
        // on (lightX, lightY).
        start = lightX - halfWidth + ((lightY - halfHeight) * source.width);

        pos = start;
        for(y = 0; y < height; y++)
        {
            for(x = 0; x < width; x++)
            {
                // The column test keeps pixels that fall off the left or right edge from wrapping
                // into the neighbouring row.
                if(pos >= 0 && pos < size &&
                   lightX - halfWidth + x < source.width &&
                   lightX - halfWidth + x >= 0)
                {
                    b = dest.pixels[pos];
                    r = (b >> 16) & 0xFF;
                    g = (b >> 8) & 0xFF;
                    b = (b     ) & 0xFF;

                    // The bump map offsets at this pixel shift which light pixel is sampled; an
                    // out-of-range result falls back to column or row 0.
                    bumpX = x - halfWidth - (bMap.offsetX[pos] - halfWidth);
                    bumpY = y - halfHeight - (bMap.offsetY[pos] - halfHeight);

                    if(bumpX < 0 || bumpX >= width)  bumpX = 0;
                    if(bumpY < 0 || bumpY >= height) bumpY = 0;

                    // The sampled light colour is added to the existing pixel, and each channel is
                    // capped at 255.
                    r += ((this.pixels[rowOffset[bumpY] + bumpX] >> 16) & 0xFF);
                    g += ((this.pixels[rowOffset[bumpY] + bumpX] >> 8) & 0xFF);
                    b += ((this.pixels[rowOffset[bumpY] + bumpX]) & 0xFF);

                    if(r > 0xff) r = 0xff;
                    if(g > 0xff) g = 0xff;
                    if(b > 0xff) b = 0xff;

                    dest.pixels[pos] = (r << 16) + (g << 8) + b;
                }

                pos++;
            } // end for x

            // Moves pos from the end of this light row to the start of the next row of the target
            // buffer.
            pos += source.width - width;
        } // end for y
    }

    public void buildGradient(int red, int green, int blue, int alpha)
    {
        int r, g, b, num, i, x, y;
        double val, value;

        num = 512;
        value = 0;
        int[] gradient = new int[256];

        for(i = 0; i < 256; i++)
        {
            // val runs from cos(255π/512), just above 0, at i 0 up to 1 at i 255; value is still 0
            // here, so its term adds nothing.
            val = Math.cos(((255 - i) / (double)num) * Math.PI);
            // pow(val, 512) is near 0 except close to i 255, adding a bright spike of alpha at the
            // centre: with red and alpha both 128, i 255 gives 256, which is capped at 255.
            r = (int)(red * value / 255 + red * val + Math.pow(val, num) * alpha);
            g = (int)(green * value / 255 + green * val + Math.pow(val, num) * alpha);
            b = (int)(blue * value / 255 + blue * val + Math.pow(val, num) * alpha);

            if(r > 255) r = 255;
            if(g > 255) g = 255;
            if(b > 255) b = 255;

            gradient[i] = b | (g << 8) | (r << 16);
        }

        // radial falloff: brightest at the centre of the light
        for(y = 0; y < height; y++)
        {
            for(x = 0; x < width; x++)
            {
                // val and value are offsets from the centre as fractions of the half size, so
                // value becomes 1 at the centre, 0 at the inscribed circle's edge, and stays 0 in
                // the corners.
                val = ((double)(x - halfWidth) / halfWidth);
                value = ((double)(y - halfHeight) / halfHeight);
                value = 1 - Math.sqrt(val * val + value * value);

                if(value < 0) value = 0;

                pixels[x+rowOffset[y]] = gradient[(int)(value * 255)];
            }
        }
    }

    /**
     * Adds source times the light pixel / 256 to dest per channel and caps at 255: source red 200
     * under light red 128 adds 100.
     */
    public void blendMul(Screen32 source, Screen32 dest)
    {
        int r, g, b, src, dst, pos, size, scan;
        int start, x, y;

        scan     = source.scanline();
        size     = scan * source.height();

        start    = lightX - halfWidth + ((lightY - halfHeight) * source.width);

        pos = start;
        for(y = 0; y < height; y++)
        {
            for(x = 0; x < width; x++)
            {
                if(pos >= 0 && pos < size &&
                   lightX - halfWidth + x < source.width &&
                   lightX - halfWidth + x >= 0)
                {
                    b = this.pixels[x+rowOffset[y]];
                    r = (b >> 16) & 0xFF;
                    g = (b >> 8) & 0xFF;
                    b = (b     ) & 0xFF;

                    src = source.pixels[pos];
                    dst = dest.pixels[pos];
                    r = ((dst >> 16) & 0xFF) + (((src >> 16) & 0xFF) * r >> 8);
                    g = ((dst >> 8) & 0xFF) + (((src >> 8) & 0xFF) * g >> 8);
                    b = ((dst     ) & 0xFF) + (((src) & 0xFF) * b >> 8);

                    if(r > 255) r = 255;
                    if(g > 255) g = 255;
                    if(b > 255) b = 255;

                    dest.pixels[pos] = (r << 16) + (g << 8) + b;
                }

                pos++;
            }

            // Uses the source scanline as the row stride, so dest is assumed to share source's
            // layout.
            pos += scan - width;
        }
    }

    /**
     * Copies the square at the previous light position from source to dest, undoing what the last
     * light pass drew there; only the overall buffer range is checked.
     */
    public void copyRegion(Screen32 source, Screen32 dest)
    {
        int pos, start, size;
        int x, y;

        size = source.scanline()*source.height();
        start = prevX - halfWidth + ((prevY - halfHeight) * source.width);

        pos = start;
        for(y = 0; y < height; y++)
        {
            for(x = 0; x < width; x++)
            {
                if(pos >= 0 && pos < size)
                    dest.pixels[pos] = source.pixels[pos];

                pos++;
            }

            pos += source.width - width;
        }
    }
}
