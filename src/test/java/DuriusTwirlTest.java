/*
 * Tests the twirl applet through the AppletHost stub: each test writes a PNG whose pixels hold
 * their own coordinates, and a page naming it, makes the applet from that page, then calls update
 * itself and reads the applet's pixel buffer. From any output pixel a test can recover the source
 * position it was sampled from, so the twist, the light patch, pausing, a missing picture and a
 * small picture are all checked from the pixels alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DuriusTwirlTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * update draws into this off-screen graphics, so these tests need no window.
     */
    Graphics g = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB).getGraphics();

    // Each pixel of the picture holds its own position, 0x80XXYY, so a frame shows where each of
    // its pixels came from.
    static int at(int x, int y)
    {
        // For example, at(3, 5) = 0x800305; x and y must stay below 256 to fit their byte, and the
        // red byte 0x80 is the unlit level that the light test compares against.
        return 0x800000 | (x << 8) | y;
    }

    // A page with an 80x60 applet over a picture of the given size.
    AppletHost page(int width, int height, String params) throws Exception
    {
        File dir = folder.newFolder();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for(int y = 0; y < height; y++)
            for(int x = 0; x < width; x++)
                img.setRGB(x, y, at(x, y));
        ImageIO.write(img, "png", new File(dir, "pic.png"));
        File html = new File(dir, "page.html");
        Files.writeString(html.toPath(), "<applet code=DuriusTwirl.class width=80 height=60>"
            + "<param name=image value=pic.png>" + params + "</applet>");
        return new AppletHost(html.toURI().toURL());
    }

    // Starts the applet as its host does; the applet isn't shown, so the test draws each frame.
    DuriusTwirl frames(AppletHost host)
    {
        DuriusTwirl app = (DuriusTwirl)host.applet;
        app.init();
        app.start();
        // stop() clears thread, so the run loop ends after at most one repaint and only the test
        // calls update.
        app.stop();
        // The subclass sleeps out frameDelay in update, so zero keeps each frame from waiting.
        app.frameDelay = 0;
        return app;
    }

    @Test
    public void twirlTurnsMostAtTheMovingCentreAndNotAtMaxDist() throws Exception
    {
        DuriusTwirl app = frames(page(80, 60, "<param name=light value=0>"));
        double maxDist = 30, least = 0, most = 0;
        Set<Integer> centres = new HashSet<>();

        for(int frame = 0; frame < 90; frame++)
        {
            double twist = app.twist;
            // The twirl centre is the applet's centre (40, 30) moved by the offsets, truncated to
            // whole pixels.
            int cx = 40 + (int)app.offsetX, cy = 30 + (int)app.offsetY;
            // cy stays below 1000, so each centre gets its own key.
            centres.add(cx * 1000 + cy);
            app.update(g);

            for(int y = 0; y < 60; y++)
                for(int x = 0; x < 80; x++)
                {
                    int p = app.buffer.pixels[y * 80 + x];
                    double dist = Math.hypot(x - cx, y - cy);
                    // Near the centre one pixel of rounding is a large angle, so pixels closer
                    // than 12 are skipped, as are background pixels and those past maxDist.
                    if(p == app.background || dist < 12 || dist > maxDist)
                        continue;
                    // The green byte is the source x and the blue byte the source y, so this is
                    // the angle the pixel was turned through; IEEEremainder wraps it into -π to π.
                    // With twist 40 at distance 15 the expected turn is 20 degrees, about 0.35
                    // radians, within 0.15.
                    double turned = Math.atan2((p & 0xFF) - cy, ((p >> 8) & 0xFF) - cx)
                        - Math.atan2(y - cy, x - cx);
                    assertEquals(Math.toRadians(twist * (1 - dist / maxDist)),
                                 Math.IEEEremainder(turned, 2 * Math.PI), 0.15);
                }
            least = Math.min(least, twist);
            most = Math.max(most, twist);
        }
        // Over 90 frames the twist must swing out to -40 and 40 degrees.
        assertEquals(-40, least, 0.5);
        assertEquals(40, most, 0.5);
        assertTrue(centres.size() > 40);
    }

    @Test
    public void theLightBrightensAMovingPatchOfItsSizeUnlessItsLevelIsZero() throws Exception
    {
        DuriusTwirl app = frames(page(80, 60, "<param name=angle value=0><param name=light value=128>"
            + "<param name=lightsizex value=20><param name=lightsizey value=10>"));
        app.update(g);
        int lx = app.light.lightX, ly = app.light.lightY;

        for(int y = 0; y < 60; y++)
            for(int x = 0; x < 80; x++)
                if((app.buffer.pixels[y * 80 + x] >> 16) > 0x80)
                    assertTrue(Math.abs(x - lx) <= 10 && Math.abs(y - ly) <= 5);
        assertTrue((app.buffer.pixels[ly * 80 + lx] >> 16) > 0xB0);
        app.update(g);
        assertNotEquals(lx, app.light.lightX);

        DuriusTwirl dark = frames(page(80, 60, "<param name=angle value=0><param name=light value=0>"));
        dark.update(g);
        // With light 0 the centre pixel stays the picture's own pixel at (40, 30).
        assertEquals(at(40, 30), dark.buffer.pixels[30 * 80 + 40]);
    }

    @Test
    public void aClickPausesTheFrameAndTheNextGoesOn() throws Exception
    {
        DuriusTwirl app = frames(page(80, 60, ""));
        for(int frame = 0; frame < 3; frame++)
            app.update(g);

        // The click reaches the listener that WrApp.init added, which flips bPause.
        click(app);
        int[] still = app.buffer.pixels.clone();
        app.update(g);
        app.update(g);
        assertArrayEquals(still, app.buffer.pixels);

        click(app);
        app.update(g);
        assertFalse(Arrays.equals(still, app.buffer.pixels));
    }

    void click(DuriusTwirl app)
    {
        // dispatchEvent hands the press to the listeners on this thread, so bPause has flipped
        // before the next line runs.
        app.dispatchEvent(new MouseEvent(app, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    }

    @Test
    public void aMissingPictureIsToldInTheStatusLineAndStopsTheFrames() throws Exception
    {
        // The host keeps one value per parameter name and a later tag overwrites an earlier one,
        // so image becomes missing.png.
        AppletHost host = page(80, 60, "<param name=image value=missing.png>");
        host.open();
        DuriusTwirl app = (DuriusTwirl)host.applet;
        // The run loop ends on imageError and then writes the status line; the join waits at most
        // 10 seconds for that.
        app.thread.join(10000);
        host.frame.dispose();

        assertFalse(app.thread.isAlive());
        assertEquals("Cannot load image: missing.png", host.status.getText());
        app.update(g);
        assertFalse(app.bInit);
    }

    @Test
    public void aPictureSmallerThanTheAppletIsDrawnWhole() throws Exception
    {
        DuriusTwirl app = frames(page(40, 30, "<param name=light value=0>"));
        app.update(g);
        // The smaller picture must sit unchanged at the top left with background over the rest.
        for(int y = 0; y < 60; y++)
            for(int x = 0; x < 80; x++)
                assertEquals(x < 40 && y < 30 ? at(x, y) : app.background, app.buffer.pixels[y * 80 + x]);

        // Later frames only have to run without throwing.
        for(int frame = 0; frame < 30; frame++)
            app.update(g);
    }
}
