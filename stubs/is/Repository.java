package is;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Pattern;

/**
 * Stand-in for the information service (IS): publish, read, list and subscribe to objects.
 *
 * Store: the directory named by the system property Sct.Scratch.Dir (unset: there is no store and
 * the service holds nothing), one UTF-8 text file per object, named by the object's full name
 * "<server>.<object name>", e.g. "SctGUI.TestSummary.20220170200001". Names starting with "." are
 * not objects.
 *
 * File format, so that an object can be published by writing a file by hand:
 *   line 1      the type name of the object (Info.getName(), e.g. TestSummaryIS)
 *   then        each field in the order the object writes it: its lines, then a line holding
 *               only "." (a field line that starts with "." gets one more "." in front)
 *   The last field may leave out its "." line: it then runs to the end of the file.
 *
 * Subscribers are told of objects that appear, change or go; the store is polled once a second.
 */
public class Repository {
    private static final long POLL_MILLIS = 1000;
    private final File dir;
    private final List subscriptions = new ArrayList();
    private Timer timer;

    public Repository() {
        String scratch = System.getProperty("Sct.Scratch.Dir");
        dir = scratch == null ? null : new File(scratch);
        if (dir != null) dir.mkdirs();
    }

    /** Publishes (creates or replaces) the object under its full name "<server>.<object name>". */
    public void publish(String name, Info info) throws IOException {
        if (dir == null) throw new IOException("no scratch directory (Sct.Scratch.Dir) to publish " + name);
        Ostream out = new Ostream();
        info.publishGuts(out);
        StringBuffer text = new StringBuffer(info.getName()).append('\n');
        for (Iterator i = out.fields.iterator(); i.hasNext();) {
            String[] lines = ((String) i.next()).split("\n", -1);
            for (int l = 0; l < lines.length; l++)
                text.append(lines[l].startsWith(".") ? "." : "").append(lines[l]).append('\n');
            text.append(".\n");
        }
        Path tmp = Files.createTempFile(dir.toPath(), ".is", null);
        Files.write(tmp, text.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Reads the named object into info; false when there is no such object. */
    public boolean getValue(String name, Info info) {
        List lines;
        if (dir == null) return false;
        try {
            lines = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        List fields = new ArrayList();
        StringBuffer field = null;
        for (int l = 1; l < lines.size(); l++) {
            String line = (String) lines.get(l);
            if (line.equals(".")) {
                fields.add(field == null ? "" : field.toString());
                field = null;
                continue;
            }
            if (line.startsWith(".")) line = line.substring(1);
            field = field == null ? new StringBuffer(line) : field.append('\n').append(line);
        }
        if (field != null) fields.add(field.toString());
        info.refreshGuts(new Istream(fields));
        return true;
    }

    public boolean contains(String name) {
        return dir != null && new File(dir, name).isFile();
    }

    public boolean remove(String name) {
        return dir != null && new File(dir, name).delete();
    }

    /** Full names of the server's objects whose object name matches the regular expression; a null
     *  server stands for every server, the expression then matching the full name. */
    public String[] list(String server, String regex) {
        Pattern p = Pattern.compile(regex);
        List names = new ArrayList();
        String[] files = dir == null ? null : dir.list();
        for (int i = 0; files != null && i < files.length; i++)
            if ((server == null ? !files[i].startsWith(".") && p.matcher(files[i]).matches()
                 : files[i].startsWith(server + ".") && p.matcher(files[i].substring(server.length() + 1)).matches())
                && new File(dir, files[i]).isFile())
                names.add(files[i]);
        Collections.sort(names);
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** Tells the listener of the server's objects matching the regular expression that appear, change or go
     *  (a null server: as list). */
    public synchronized void subscribe(String server, String regex, InfoListener listener) {
        subscriptions.add(new Object[] {server, regex, listener, stamps(server, regex)});
        if (timer == null) {
            timer = new Timer("is-poll", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    poll();
                }
            }, POLL_MILLIS, POLL_MILLIS);
        }
    }

    public synchronized void unsubscribe(InfoListener listener) {
        for (Iterator i = subscriptions.iterator(); i.hasNext();)
            if (((Object[]) i.next())[2] == listener) i.remove();
    }

    private Map stamps(String server, String regex) {
        Map stamps = new HashMap();
        String[] names = list(server, regex);
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            stamps.put(names[i], f.lastModified() + ":" + f.length());
        }
        return stamps;
    }

    private void poll() {
        Object[][] subs;
        synchronized (this) {
            subs = (Object[][]) subscriptions.toArray(new Object[subscriptions.size()][]);
        }
        for (int s = 0; s < subs.length; s++) {
            InfoListener listener = (InfoListener) subs[s][2];
            Map old = (Map) subs[s][3];
            Map now = stamps((String) subs[s][0], (String) subs[s][1]);
            subs[s][3] = now;
            for (Iterator i = now.keySet().iterator(); i.hasNext();) {
                String name = (String) i.next();
                if (!old.containsKey(name)) listener.infoCreated(name);
                else if (!old.get(name).equals(now.get(name))) listener.infoUpdated(name);
            }
            for (Iterator i = old.keySet().iterator(); i.hasNext();) {
                String name = (String) i.next();
                if (!now.containsKey(name)) listener.infoDeleted(name);
            }
        }
    }
}
