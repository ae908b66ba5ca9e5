import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The base applet: init() sizes the applet and calls initApp(), and a thread asks for a frame
 * with repaint() until stop(). The subclass draws each frame in update() and sleeps out
 * frameDelay itself. A mouse click pauses and goes on.
 */
public class WrApp extends Applet implements Runnable
{
    int version;
    AppletContext aContext;
    boolean bInit = false;
    boolean bPause = false;
    volatile boolean imageError = false;
    String brokenName;
    String param;
    int appWidth, appHeight;
    int background = 0x000000;
    DirectColorModel dcModel;
    MemoryImageSource memSource;
    Image offImage;
    long lTime, lEndTime;
    int frameDelay = 40;
    volatile Thread thread;

    public void initApp()
    {
    }

    @Override
    public void init()
    {
        appWidth = getSize().width;
        appHeight = getSize().height;

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                bPause = !bPause;
            }
        });

        initApp();
    }

    @Override
    public void start()
    {
        aContext = getAppletContext();
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void stop()
    {
        thread = null;
    }

    public void run()
    {
        Thread me = Thread.currentThread();

        while(thread == me && !imageError)
        {
            repaint();
            try { Thread.sleep(frameDelay); } catch(InterruptedException ie) {}
        }

        if(imageError)
            aContext.showStatus("Cannot load image: " + brokenName);
    }
}
