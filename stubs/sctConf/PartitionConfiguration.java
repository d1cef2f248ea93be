/*
 * Answers configuration queries from one partition XML file, named by the system property
 * SCTDAQ_ROD_CONFIGURATION_PATH, whose xi:include files the parser merges into one DOM. current()
 * keeps a single shared instance and builds a new one when the property names another file or when
 * any file it read (the main file and the includes found by a regex scan of their text) has a
 * changed modification time. The constructor indexes MUR elements by id and modules by trimmed
 * serial, keeping the first module in document order for a serial seen twice. Each lookup walks
 * the DOM by tag and id attribute, and throws ConfigurationException when an element or attribute
 * is absent. setModuleGroup edits the first read file whose text holds the module's line, then
 * stores that file's new time, so the next current() call keeps this instance.
 */
package sctConf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.omg.CORBA.IntHolder;
import org.w3c.dom.*;

/**
 * Stand-in for the configuration service: answers every call from the partition XML file named
 * by the system property SCTDAQ_ROD_CONFIGURATION_PATH (the file RxThresholdData reads), with its
 * xi:include files. Layout (stubs/sample_partition.xml is an example):
 *
 *   <partition id="P"> <crate id="C"> <rod id="R" slot="S">
 *     <MUR id="M" barrel="3..6" row="N" pscrate="K">   or   <MUR id="M" disk="-9..9" quadrant="0..3" pscrate="K">
 *       <module id="I" group="G">14-digit serial</module>            (one line, as RxThresholdData reads it)
 *       <place module="I" position="X" rodchannel="0..47" pschannel="H"/>
 *       <channel id="I"> <stream0 threshold="0x3f"/> <stream1 threshold="0x3f"/> </channel>
 *
 * Barrel positions are -6..-1, 1..6; endcap positions 0..32 (0..12 outer, 13..22 middle, 23..32
 * inner ring). setModuleGroup writes the group back into the file that holds the module line.
 */
public class PartitionConfiguration implements Configuration {
    private static PartitionConfiguration current;
    private final File file;
    private final Map stamps = new LinkedHashMap(); // every file read -> its lastModified
    private final Element root;
    private final Map murs = new HashMap();   // MUR id -> MUR element
    private final Map serials = new HashMap(); // serial -> module element (first one placed)

    /** The configuration of the file now named by SCTDAQ_ROD_CONFIGURATION_PATH, read again when
     *  the name or a file changed; null when the name is unset, the file missing or unreadable. */
    public static synchronized PartitionConfiguration current() {
        String name = System.getProperty("SCTDAQ_ROD_CONFIGURATION_PATH");
        if (name == null || !new File(name).isFile()) return null;
        if (current == null || !current.file.equals(new File(name)) || !current.isUpToDate()) {
            try {
                current = new PartitionConfiguration(new File(name));
            } catch (Exception e) {
                System.err.println("sctConf stand-in: cannot read " + name + " - " + e);
                current = null;
            }
        }
        return current;
    }

    public PartitionConfiguration(File file) throws Exception {
        this.file = file;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setXIncludeAware(true);
        factory.setFeature("http://apache.org/xml/features/xinclude/fixup-base-uris", false);
        root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        for (Iterator i = includedFiles(file).iterator(); i.hasNext();) {
            File f = (File) i.next();
            stamps.put(f, Long.valueOf(f.lastModified()));
        }
        NodeList list = root.getElementsByTagName("MUR");
        for (int i = 0; i < list.getLength(); i++) {
            Element mur = (Element) list.item(i);
            murs.put(Integer.valueOf(mur.getAttribute("id")), mur);
            NodeList modules = mur.getElementsByTagName("module");
            for (int m = 0; m < modules.getLength(); m++) {
                String sn = modules.item(m).getTextContent().trim();
                if (!serials.containsKey(sn)) serials.put(sn, modules.item(m));
            }
        }
    }

    private boolean isUpToDate() {
        for (Iterator i = stamps.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (((File) e.getKey()).lastModified() != ((Long) e.getValue()).longValue()) return false;
        }
        return true;
    }

    /** The file and, in reading order, every file it includes. */
    private static List includedFiles(File f) throws Exception {
        List files = new ArrayList();
        files.add(f);
        Matcher m = Pattern.compile("<xi:include\\s+href=\"([^\"]*)\"").matcher(
            new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            File inc = new File(m.group(1));
            files.addAll(includedFiles(inc.isAbsolute() ? inc : new File(f.getParentFile(), m.group(1))));
        }
        return files;
    }

    private static Element child(Element parent, String tag, int id) throws ConfigurationException {
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
            if (((Element) list.item(i)).getAttribute("id").equals(Integer.toString(id))) return (Element) list.item(i);
        throw new ConfigurationException("no " + tag + " " + id);
    }

    private static Element ancestor(Element e, String tag) throws ConfigurationException {
        for (Node n = e.getParentNode(); n instanceof Element; n = n.getParentNode())
            if (((Element) n).getTagName().equals(tag)) return (Element) n;
        throw new ConfigurationException(e.getTagName() + " " + e.getAttribute("id") + " is not inside a " + tag);
    }

    private static int[] ids(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        int[] ids = new int[list.getLength()];
        for (int i = 0; i < ids.length; i++) ids[i] = Integer.parseInt(((Element) list.item(i)).getAttribute("id"));
        return ids;
    }

    private static int attr(Element e, String name) throws ConfigurationException {
        if (!e.hasAttribute(name))
            throw new ConfigurationException(e.getTagName() + " " + e.getAttribute("id") + " has no " + name);
        return Integer.parseInt(e.getAttribute(name));
    }

    private Element mur(int mur) throws ConfigurationException {
        Element e = (Element) murs.get(Integer.valueOf(mur));
        if (e == null) throw new ConfigurationException("no MUR " + mur);
        return e;
    }

    private Element place(int mur, int number) throws ConfigurationException {
        NodeList list = mur(mur).getElementsByTagName("place");
        for (int i = 0; i < list.getLength(); i++)
            if (((Element) list.item(i)).getAttribute("module").equals(Integer.toString(number))) return (Element) list.item(i);
        throw new ConfigurationException("no place for module " + number + " of MUR " + mur);
    }

    private Element module(String sn) throws ConfigurationException {
        Element e = (Element) serials.get(sn);
        if (e == null) throw new ConfigurationException("no module " + sn);
        return e;
    }

    public int[] listPartitions() {
        return ids(root, "partition");
    }

    public int[] listCratesInPartition(int partition) throws ConfigurationException {
        return ids(child(root, "partition", partition), "crate");
    }

    public int[] listRodsInCrate(int partition, int crate) throws ConfigurationException {
        return ids(child(child(root, "partition", partition), "crate", crate), "rod");
    }

    public int[] listMURSInRod(int partition, int crate, int rod) throws ConfigurationException {
        return ids(child(child(child(root, "partition", partition), "crate", crate), "rod", rod), "MUR");
    }

    public String[] listModulesInMUR(int partition, int mur) throws ConfigurationException {
        NodeList list = child(child(root, "partition", partition), "MUR", mur).getElementsByTagName("module");
        String[] sns = new String[list.getLength()];
        for (int i = 0; i < sns.length; i++) sns[i] = list.item(i).getTextContent().trim();
        return sns;
    }

    public void translateFromSN(String sn, IntHolder mur, IntHolder number) throws ConfigurationException {
        Element module = module(sn);
        mur.value = attr(ancestor(module, "MUR"), "id");
        number.value = attr(module, "id");
    }

    public void translateToROD(int mur, int number, IntHolder partition, IntHolder crate, IntHolder rod,
        IntHolder channel) throws ConfigurationException {
        partition.value = attr(ancestor(mur(mur), "partition"), "id");
        crate.value = attr(ancestor(mur(mur), "crate"), "id");
        rod.value = attr(ancestor(mur(mur), "rod"), "id");
        channel.value = attr(place(mur, number), "rodchannel");
    }

    public void translateToBarrel(int mur, int number, IntHolder barrel, IntHolder row, IntHolder position)
        throws ConfigurationException {
        barrel.value = attr(mur(mur), "barrel");
        row.value = attr(mur(mur), "row");
        position.value = attr(place(mur, number), "position");
    }

    public void translateToEndcap(int mur, int number, IntHolder disk, IntHolder quadrant, IntHolder position)
        throws ConfigurationException {
        disk.value = attr(mur(mur), "disk");
        quadrant.value = attr(mur(mur), "quadrant");
        position.value = attr(place(mur, number), "position");
    }

    public void translateToPowerSupply(int mur, int number, IntHolder partition, IntHolder crate, IntHolder channel)
        throws ConfigurationException {
        IntHolder rodCrate = new IntHolder(), rod = new IntHolder(), rodChannel = new IntHolder();
        translateToROD(mur, number, partition, rodCrate, rod, rodChannel);
        crate.value = attr(mur(mur), "pscrate");
        channel.value = attr(place(mur, number), "pschannel");
    }

    public short getModuleGroup(String sn) throws ConfigurationException {
        return (short) attr(module(sn), "group");
    }

    /** Sets the group, in this object and in the file line that holds the module. */
    public synchronized void setModuleGroup(String sn, short group) throws ConfigurationException {
        Element module = module(sn);
        Pattern line = Pattern.compile("(<module\\s+id=\"" + module.getAttribute("id") + "\"\\s+group=\")\\d+(\">\\s*" + sn + "\\s*</module>)");
        try {
            for (Iterator i = stamps.keySet().iterator(); i.hasNext();) {
                File f = (File) i.next();
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                Matcher m = line.matcher(text);
                if (m.find()) {
                    Files.write(f.toPath(), m.replaceFirst("$1" + group + "$2").getBytes(StandardCharsets.UTF_8));
                    stamps.put(f, Long.valueOf(f.lastModified()));
                    module.setAttribute("group", Integer.toString(group));
                    System.out.println("sctConf stand-in: module " + sn + " group " + group + " written to " + f);
                    return;
                }
            }
        } catch (java.io.IOException e) {
            throw new ConfigurationException("cannot write group of " + sn + ": " + e);
        }
        throw new ConfigurationException("module line of " + sn + " not found");
    }

    /** Slot of a ROD in its crate (the slot attribute of the rod element). */
    public int getRodSlot(int partition, int crate, int rod) throws ConfigurationException {
        return attr(child(child(child(root, "partition", partition), "crate", crate), "rod", rod), "slot");
    }

    /** The BOC receiver threshold of a module's stream (0 or 1) as written in the file, or null. */
    public String getStreamThreshold(String sn, int stream) throws ConfigurationException {
        Element module = module(sn);
        NodeList channels = ancestor(module, "MUR").getElementsByTagName("channel");
        for (int i = 0; i < channels.getLength(); i++) {
            Element channel = (Element) channels.item(i);
            NodeList s = channel.getElementsByTagName("stream" + stream);
            if (channel.getAttribute("id").equals(module.getAttribute("id")) && s.getLength() > 0)
                return ((Element) s.item(0)).getAttribute("threshold");
        }
        return null;
    }
}
