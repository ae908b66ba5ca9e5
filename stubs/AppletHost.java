// Stand-in for the applet host (a browser's plug-in or the old appletviewer), which current JDKs
// no longer have. It does the host's part and no more: reads a page's <applet> and <param> tags,
// runs the applet in a window, loads its pictures and shows its status line.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext
{
    static final Pattern ATTRIBUTE =
        Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    URL page;
    Map<String, String> params = new HashMap<>();
    Applet applet;
    Frame frame = new Frame();
    Label status = new Label();
    boolean active;

    public static void main(String[] args) throws Exception
    {
        new AppletHost(new File(args[0]).toURI().toURL()).open();
    }

    // Reads the page and makes its applet, sized and given its parameters, but starts nothing.
    public AppletHost(URL page) throws Exception
    {
        String html;

        this.page = page;
        try (InputStream in = page.openStream())
        {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        Matcher tag = Pattern.compile("<applet\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        if(!tag.find())
            throw new IllegalArgumentException("No <applet> tag in " + page);
        Map<String, String> attributes = attributes(tag.group(1));

        Matcher param = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while(param.find())
        {
            Map<String, String> p = attributes(param.group(1));
            params.put(p.get("name").toLowerCase(), p.get("value"));
        }

        String code = attributes.get("code").replaceAll("\\.class$", "");
        applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setSize(Integer.parseInt(attributes.get("width")),
                       Integer.parseInt(attributes.get("height")));
    }

    static Map<String, String> attributes(String text)
    {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while(m.find())
        {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    // Shows the window, then calls init() and start(); closing it calls stop() and destroy().
    public void open()
    {
        frame.setTitle(page.toString());
        applet.setPreferredSize(applet.getSize());
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                active = false;
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.pack();
        frame.setVisible(true);

        applet.init();
        active = true;
        applet.start();
    }

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return page; }
    /**
     * Returns the page itself, where a host gives the folder of the applet's code; names resolved
     * against it still land beside the page.
     */
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showStatus(String text) { status.setText(text); }
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Always null, and getApplets is empty, even though a host lists the applets it runs.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
