/*
 * Renders an animated twirl of a loaded image into a 32-bit pixel buffer that is shown through a
 * MemoryImageSource, optionally brightened by a moving light spot. The first update builds the
 * buffer and image producer, waits for the "image" picture, reads the angle and light parameters
 * and builds the Light gradient. After that, each unpaused frame runs twirl to fill buffer from
 * source, blends the light into buffer, then advances the phases that drive the next frame. Each
 * frame is drawn, then the thread sleeps for what remains of frameDelay.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class DuriusTwirl extends WrApp implements Runnable
{
    Light light;
    Screen32 buffer;
    Screen32 source;
    /**
     * Peak brightness passed to all four buildGradient arguments; a value of 0 skips the light
     * blend on every frame.
     */
    int lightLevel = 128;
    int imgWidth, imgHeight;
    /**
     * Swirl strength in degrees at the swirl centre, recomputed each frame as angle times
     * sin(phase), so it swings between -angle and +angle.
     */
    double twist;
    double offsetX, offsetY;
    double phaseX, phaseY, phase;
    double table[];
    /**
     * Default peak twist in degrees, overridden by the "angle" parameter.
     */
    int angle = 40;

    public void initApp()
    {
        version = 17565;
    }

    @Override
    public void update(Graphics g)
    {
        int y;

        if (aContext == null)
            return;

        if(!bInit)
        {
            buffer = new Screen32(appWidth, appHeight);

            for(y=0; y<buffer.width*buffer.height; y++)
                buffer.pixels[y] = background;

            // The masks read each int as 0xRRGGBB with no alpha, matching how twirl and Light pack
            // pixels.
            dcModel = new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF);
            memSource =
                new MemoryImageSource(buffer.scanline(), buffer.height(), dcModel, buffer.pixels(), 0, buffer.scanline());
            offImage = createImage(memSource);
            offImage.flush();
            g.drawImage(offImage, 0, 0, this);

            param = getParameter("image");
            Image tempImg = getImage(getDocumentBase(), param);
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(tempImg, 0);
            // Blocks until loading finishes; an interruption is ignored and is then covered by the
            // isErrorAny check.
            try { tracker.waitForAll(); } catch(InterruptedException ie) {}
            // Returning before bInit is set makes the next update repeat the whole setup,
            // including building a new buffer.
            if (tracker.isErrorAny())
            {
                imageError = true;
                brokenName = param;
                return;
            }
            imgWidth  = tempImg.getWidth(this);
            imgHeight = tempImg.getHeight(this);
            phase = 0;
            twist = 0;

            param = getParameter("angle");
            if(param != null)
                angle = Integer.parseInt(param);  // angle of the twirl

            int lightSizeX = 70, lightSizeY = 70;
            param = getParameter("lightsizex");
            if(param != null)
                lightSizeX = Integer.parseInt(param);
            param = getParameter("lightsizey");
            if(param != null)
                lightSizeY = Integer.parseInt(param);
            param = getParameter("light");
            if(param != null)
                lightLevel = Integer.parseInt(param);

            light = new Light(lightSizeX, lightSizeY, 0, 0);
            light.buildGradient(lightLevel, lightLevel, lightLevel, lightLevel);

            // Sized to the image rather than the applet, which is why twirl checks sample
            // coordinates against imgWidth and imgHeight.
            source = new Screen32(imgWidth, imgHeight);
            source.loadImage(tempImg);

            bInit = true;
        }

        if(!bPause)
        {
            lTime = System.currentTimeMillis();

            twirl();

            if(lightLevel != 0)
            {
                // move the light
                light.moveTo(
                    (int)(Math.sin(light.angleX)*70 + (buffer.width >> 1)),
                    (int)(Math.sin(light.angleY)*90) + (buffer.height >> 1));

                // The two angles advance at different rates, so the light traces a wandering loop
                // within 70 pixels horizontally and 90 vertically of the buffer centre.
                light.angleX += 0.052;
                light.angleY += 0.070;

                // Passing buffer as both source and dest adds buffer times gradient / 256 to each
                // pixel, so the lit area gets brighter without darkening anything.
                light.blendMul(buffer, buffer);
            }

            // These values are set after twirl runs, so they take effect on the next frame; on the
            // first frame twist is 0 and the image is copied unrotated.
            twist   = angle * Math.sin(phase);
            offsetX = (appWidth>>1) * Math.sin(phaseX);
            offsetY = (appHeight>>1) * Math.cos(phaseY);
            phase  -= 0.054;
            phaseX += 0.038;
            phaseY += 0.041;

        } // end if(!bPause)

        offImage.flush();
        g.drawImage(offImage, 0, 0, this);

        lEndTime = System.currentTimeMillis();

        // If the frame took longer than frameDelay, the sleep is cut to 1 ms so other threads
        // still get a turn.
        long lFinish = frameDelay - (lEndTime - lTime);

        try
        {
            if(lFinish > 0)
                Thread.sleep(lFinish);
            else
                Thread.sleep(1);
        }
        catch(Exception e) {}
    }

    private void twirl()
    {
        int x, y;
        double dist, maxDist, bend, bendCos, bendSin, fx, fy;
        int centerX, centerY, sourceX, sourceY;

        // maxDist is the smaller of half the width and half the height, so the swirl fades out at
        // the nearer edge.
        maxDist = (appWidth/2);
        if(maxDist > appHeight/2)
            maxDist = appHeight/2;

        centerX = (appWidth/2) + (int)offsetX;
        centerY = (appHeight/2) + (int)offsetY;

        for(y = 0; y < appHeight; y++)
        {
            for(x = 0; x < appWidth; x++)
            {
                fx = x - centerX;
                fy = y - centerY;
                dist = Math.sqrt(fx * fx + fy * fy);

                // bend = twist·(1 − dist/maxDist): full twist at the centre, zero at maxDist, and
                // opposite in sign beyond it; with twist 40, maxDist 100 and dist 50, bend is 20
                // degrees.
                bend = twist - (dist * twist / maxDist);
                bend = bend * Math.PI / 180;
                bendSin = Math.sin(bend);
                bendCos = Math.cos(bend);

                // Rotating the offset by bend around the centre maps each destination pixel back
                // to a source pixel, so every output pixel is written once with no gaps.
                sourceX = (int)(fx*bendCos - fy*bendSin + centerX);
                sourceY = (int)(fx*bendSin + fy*bendCos + centerY);

                // Points outside the image get the background colour.
                if((sourceX >= 0 && sourceX < imgWidth) &&
                   (sourceY >= 0 && sourceY < imgHeight))
                {
                    buffer.pixels[buffer.rowOffset[y] + x] =
                        source.pixels[source.rowOffset[sourceY] + sourceX];
                }
                else
                    buffer.pixels[buffer.rowOffset[y] + x] = background;

            } // end for x
        } // end for y
    }
}
