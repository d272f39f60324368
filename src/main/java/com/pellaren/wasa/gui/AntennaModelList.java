/*
 * Keeps the application's antenna catalogue as a singleton with two name-keyed maps: one for the
 * bundled antennas.xml resource and one for the user's XML files. The single instance is built
 * during class initialisation. It loads every .xml file in the UserData folder under
 * WasaApp.workDir into the user map, then the bundled resource into the internal map, both through
 * XMLDecoder. Keys come from AntennaModel.getName, which appends "*" for user entries, so a user
 * entry and an internal entry with the same maker and model get distinct keys. addAntenna,
 * importFile and removeAntenna change the user map in memory. Only removeAntenna rewrites files
 * directly, and saveUserAntennas writes the whole user map to one file.
 */
package com.pellaren.wasa.gui;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AntennaModelList
{
    /**
     * Declared above instance because static initialisers run in text order: these maps exist by
     * the time the constructor fills them, and moving instance above them would leave them null
     * during construction.
     */
    private static final TreeMap<String, AntennaModel> userAntennas = new TreeMap<>();
    private static final TreeMap<String, AntennaModel> internalAntennas = new TreeMap<>();
    /**
     * Set by loadInternalAntennas to the bundled file's time in epoch milliseconds.
     */
    private long internalAntennaTimestamp;
    private String internalAntennaTimestampString;
    private static final AntennaModelList instance = new AntennaModelList();
    private StringBuilder userantennapathString = new StringBuilder(MainFrame.getAppDirectory().toString());
    /**
     * Cuts the app directory string from its last separator onward and appends UserData, giving a
     * UserData folder beside the app directory: "/opt/wasa/app" becomes "/opt/wasa" +
     * "/UserData/". Instance field initialisers run before the constructor body, so this path is
     * ready when the constructor logs it.
     */
    private final File USERANTENNAPATH = new File(
            userantennapathString.replace(
                    MainFrame.getAppDirectory().toString().lastIndexOf(File.separator),
                    userantennapathString.length(),
                    "")
                    .toString() + File.separator
            + "UserData" + File.separator);

    /**
     * Target of saveUserAntennas; loading instead goes through getFilenamesByExtension, which
     * lists WasaApp.workDir/UserData.
     */
    private final File USERANTENNAFILE = new File(USERANTENNAPATH, "UserAntennas.xml");

    private AntennaModelList()
    {

        System.out.println("AntennaModelList xml path: " + USERANTENNAPATH.toString());


        try
        {
            // Each file loads inside its own try, so a missing, unreadable or wrongly typed file
            // is logged and skipped while the rest still load. A later file replaces earlier user
            // entries with the same key.
            getFilenamesByExtension(".xml")
                    .forEach(f ->
                    {
                        try
                        {
                            loadFile(f);
                        }
                        catch(ClassCastException e)
                        {
                            Logger.getLogger(AntennaModelList.class.getName()).log(Level.INFO, null, e);
                        }
                        catch(FileNotFoundException e)
                        {
                            Logger.getLogger(AntennaModelList.class.getName()).log(Level.INFO, null, e);
                        }
                        catch(Exception e)
                        {
                            Logger.getLogger(AntennaModelList.class.getName()).log(Level.INFO, null, e);
                        }

                    });
        }
        catch(NullPointerException e)
        {
            Logger.getLogger(AntennaModelList.class.getName()).log(Level.INFO, null, e);
        }

        // Internal antennas load after the user files; since they go to a separate map, this order
        // does not change either map's contents.
        loadInternalAntennas();
    }

    public static AntennaModelList getInstance()
    {
        return instance;
    }


    /**
     * Replaces any user antenna with the same getName key; the change stays in memory until
     * saveUserAntennas or saveFile writes it.
     */
    public void addAntenna(AntennaModel am) throws IOException
    {
        String name = am.getName();
        userAntennas.put(name, am);
    }

    // remove a user antenna, also from the user data files containing it
    public boolean removeAntenna(AntennaModel am) throws IOException
    {
        // Only user antennas are removable: the name must be a key of the user map, otherwise
        // nothing changes and false is returned.
        String name = am.getName();
        if(userAntennas.containsKey(name))
        {
            System.out.println("AntennaModelList.removeModel: " + name);
            userAntennas.remove(name);
            // now update file
            FileInputStream file = null;
            // Every user XML file is reread into a scratch map with internal false, so its keys
            // carry "*" like name. Each file holding the antenna is rewritten without it, and a
            // file left empty is deleted after being written. Files that cannot be opened are
            // skipped.
            for(File f: getFilenamesByExtension(".xml")) 
            {
                TreeMap<String, AntennaModel> tmpAntennas = new TreeMap<>();
                try
                {
                    file = new FileInputStream(f);
                    loadAntennas(file, tmpAntennas, false);
                }
                catch(FileNotFoundException e)
                {
                    continue; // ignore
                }
                finally
                {
                    if(file != null)
                    {
                        try
                        {
                            file.close();
                        }
                        catch(IOException e)
                        {
                            // ignore
                        }
                    }
                }
                if(tmpAntennas.containsKey(name))
                {
                    System.out.println("tmp.removeModel: " + name);
                    tmpAntennas.remove(name);
                    saveFile(f, tmpAntennas);
                    if(tmpAntennas.isEmpty())
                    {
                        f.delete(); // remove the file if it is now empty
                    }
                }
            }

            return true;
        }
        return false;
    }


    /**
     * load internal antenna database
     */
    private void loadInternalAntennas()
    {
        // Bundled database location on the class path; if it is absent this is only logged, the
        // internal map stays empty and the timestamp string stays null.
        URL antennasURL = getClass().getResource("/com/pellaren/wasa/data/antennas.xml");
        if(antennasURL == null)
        {
            System.out.println("AntennaModelList.loadInternalAntennas(): no file to load");
        }
        else
        {
            System.out.println("AntennaModelList.loadInternalAntennas(): url = " + antennasURL);
            InputStream stream = null;
            try
            {
                // the timestamp is the entry time inside the jar, or the file time when run from
                // a class directory
                URLConnection connection = antennasURL.openConnection();
                this.internalAntennaTimestamp = connection instanceof JarURLConnection
                        ? ((JarURLConnection) connection).getJarEntry().getTime() : connection.getLastModified();
               // Formats the time as year-month-day hour:minute:second in the JVM's default time
               // zone, for getInternalAntennaTimestampString.
               this. internalAntennaTimestampString = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS",new Date(this.internalAntennaTimestamp));
                System.out.println("internal antennas timestamp: " + this.internalAntennaTimestampString);


                stream = antennasURL.openStream();
                // Marks every decoded entry internal, so their keys carry no "*". IOExceptions
                // from opening or reading are printed and not rethrown.
                loadAntennas(stream, internalAntennas, true);

            }
            catch(IOException exc)
            {
                exc.printStackTrace();
            }
            finally
            {
                if(stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch(IOException ex)
                    {
                        // ignore
                    }
                }
            }
        }
    }


    /**
     * load user defined antennas from file
     */
    public void loadFile(File filename) throws FileNotFoundException
    {
        System.out.println("AntennaModelList.loadFile: " + filename);
        FileInputStream file = null;
        try
        {
            file = new FileInputStream(filename);
            // Merges into the user map, replacing entries with the same key. The stream is closed
            // in finally whether or not decoding succeeds, and a failure to open is printed and
            // rethrown to the caller.
            loadAntennas(file, userAntennas, false);
        }
        catch(FileNotFoundException e)
        {
            System.err.println("FileNotFoundException: " + e.getMessage());
            throw e;
        }
        finally
        {
            if(file != null)
            {
                try
                {
                    file.close();
                }
                catch(IOException e)
                {
                    // ignore
                }
            }
        }
    }

    private void loadAntennas(InputStream input, TreeMap<String, AntennaModel> list, Boolean internal)
    {
        // Expects the first XML object to be an ArrayList of AntennaModel, the shape saveFile
        // writes. Any other object type fails the cast with ClassCastException, which the
        // constructor logs. Element types are checked only when the loop reads them.
        XMLDecoder decoder = new XMLDecoder(
                new BufferedInputStream(input));
        @SuppressWarnings("unchecked")
        ArrayList<AntennaModel> newAntennas = (ArrayList<AntennaModel>) decoder.readObject();
        decoder.close();
        System.out.println(String.format("loaded %d %s antennas", newAntennas.size(), internal ? "internal" : "user"));
        for(AntennaModel am : newAntennas)
        {
            // The source decides the flag, overriding whatever the file held. It must be set
            // before put, because getName, the key, depends on it.
            if(internal)
            {
                am.setInternal(true);
            }
            else
            {
                am.setInternal(false);
            }
            list.put(am.getName(), am);
        }
    }

    public void saveFile(File filename) throws FileNotFoundException, IOException
    {
        // Writes the entire user map, in key order, as one ArrayList that loadAntennas can read
        // back; FileOutputStream truncates any existing file first.
        ArrayList<AntennaModel> antennaList = new ArrayList<>(userAntennas.values());
        FileOutputStream file = null;
        try
        {
            file = new FileOutputStream(filename);
            System.out.println("AntennaModelList.saveFile: " + filename);
            XMLEncoder encoder = new XMLEncoder(
                    new BufferedOutputStream(file));
            encoder.writeObject(antennaList);
            // Closing the encoder writes the XML trailer and closes the underlying stream; the
            // later file.close() in finally has no further effect.
            encoder.close();
        }
        catch(FileNotFoundException e)
        {
            System.err.println("FileNotFoundException: " + e.getMessage());
            throw e;
        }
        finally
        {
            if(file != null)
            {
                try
                {
                    file.close();
                }
                catch(IOException e)
                {
                    throw e;
                }
            }
        }
    }

    public void saveFile(File filename, TreeMap<String, AntennaModel> tmpAntennas)
            throws FileNotFoundException, IOException
    {
        // Same format as saveFile(File) but for any given map; removeAntenna uses it to rewrite a
        // single user file.
        ArrayList<AntennaModel> antennaList = new ArrayList<>(tmpAntennas.values());
        FileOutputStream file = null;
        try
        {
            file = new FileOutputStream(filename);
            System.out.println("AntennaModelList.saveFile: " + filename);
            XMLEncoder encoder = new XMLEncoder(
                    new BufferedOutputStream(file));
            encoder.writeObject(antennaList);
            encoder.close();
        }
        catch(FileNotFoundException e)
        {
            System.err.println("FileNotFoundException: " + e.getMessage());
            throw e;
        }
        finally
        {
            if(file != null)
            {
                try
                {
                    file.close();
                }
                catch(IOException e)
                {
                    throw e;
                }
            }
        }
    }

    public void saveUserAntennas() throws IOException
    {
        // Writes the whole user map to UserAntennas.xml, so entries loaded from other UserData
        // files or imported also end up in this one file.
        saveFile(USERANTENNAFILE);
    }


    // get sorted list of all manufacturers in the internal and user antenna database
    public ArrayList<String> getMakerList()
    {
        // Case-insensitive set: "Acme" and "ACME" collapse into one entry that keeps the spelling
        // added first. Internal makers are added before user makers.
        TreeSet<String> unique = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for(AntennaModel a : internalAntennas.values())
        {
            unique.add(a.getMakerName());
        }
        for(AntennaModel a : userAntennas.values())
        {
            unique.add(a.getMakerName());
        }
        return new ArrayList<String>(unique);
    }

    public ArrayList<String> getModelListByMaker(String manufacturer)
    {
        TreeSet<String> models = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for(AntennaModel a : internalAntennas.values())
        {
            if(manufacturer.equalsIgnoreCase(a.getMakerName()))
            {
                models.add(a.getModelName());
            }
        }
        for(AntennaModel a : userAntennas.values())
        {
            if(manufacturer.equalsIgnoreCase(a.getMakerName()))
            {
                // User models get "*" so they stay distinct from an internal model of the same
                // name; both "X5" and "X5*" can appear. getAntennaModelByMakerModel strips the
                // marker again.
                models.add(a.getModelName() + "*");
            }
        }
        return new ArrayList<String>(models);
    }


    public AntennaModel getAntennaModelByMakerModel(String maker, String model)
    {
        // A null maker or model returns null. User antennas are searched first, so a name present
        // in both maps resolves to the user entry. Matching is case-insensitive on maker and
        // model. When the user map has entries, a trailing "*" is removed before comparing, so a
        // starred name from getModelListByMaker finds its user entry.
        if(maker != null && model != null)
        {
            for(AntennaModel a : userAntennas.values())
            {
                if(model.endsWith("*"))
                {
                    model = model.substring(0, model.length() - 1);
                }
                if(maker.equalsIgnoreCase(a.getMakerName()) && model.equalsIgnoreCase(a.getModelName()))
                {
                    System.out.println("found antenna " + maker + " " + model + ": " + a.getName());
                    return a;
                }
            }
            for(AntennaModel a : internalAntennas.values())
            {
                if(maker.equalsIgnoreCase(a.getMakerName()) && model.equalsIgnoreCase(a.getModelName()))
                {
                    System.out.println("found antenna " + maker + " " + model + ": " + a.getName());
                    return a;
                }
            }
        }
        System.out.println("antenna " + maker + " " + model + " not found");
        return null;
    }

    // import antenna data, maker list format
    public int importFile(String fileName)
    {
        // Reads an ISO-8859-1 text file in sections. A line that is exactly "[Maker]" sets the
        // manufacturer for the lines that follow, and a data line ending in ",#" becomes one user
        // antenna; empty lines and any other lines are ignored. Returns the number of antennas
        // added, counting replacements of existing names. An open or read error is shown in an
        // ErrorWindow, and the count reached so far is returned.
        int cnt = 0;
        System.out.println("AntennaModelList.importFile: " + fileName);

        try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "ISO-8859-1")))
        {
            String line;
            String manufacturer = "";
            Pattern manufacturerPattern = Pattern.compile("^\\[(.+)\\]");
            Matcher m;
            while((line = in.readLine()) != null)
            {
                if(line.equals(""))
                {
                    continue; // skip empty line
                }
                else if((m = manufacturerPattern.matcher(line)).matches())
                {
                    manufacturer = m.group(1).trim();
                    System.out.println("matched manufacturer " + manufacturer);
                }
                else if(line.endsWith(",#"))
                // try parsing antenna data
                {
                    String[] items = line.split(",");
                    if(manufacturer.equals(""))
                    {
                        System.out.println("no manufacturer for antenna: " + line);
                        continue;
                    }
                    // Fields are model, type, then groups of three from index 2 (frequency, gain,
                    // one more field) and a final "#"; field 4, the third of the first group, is
                    // the info text. The field count must be a multiple of three, so at least 6 in
                    // practice. For example, "X5,Yagi,14.2,6.5,Note,#" splits into 6 fields:
                    // frequency 14.2, gain 6.5, info Note.
                    if(items.length < 5 || (items.length % 3 != 0))
                    {
                        System.out.println("invalid number of elements in line: " + line);
                        continue;
                    }
                    AntennaModel am = new AntennaModel(manufacturer, items[0].trim(), items[1].trim(),
                            items[4].trim(), false);
                    FrequencyDataList fdl = new FrequencyDataList();
                    // Steps three fields at a time until it reaches the "#" field; with a valid
                    // count this lands on the last field, at indices 2, 5 for six fields and 2, 5,
                    // 8 for nine. A bad number skips only its group and non-positive frequencies
                    // are dropped, so an antenna can be added with fewer points or none.
                    for(int i = 2; !items[i].equals("#"); i += 3)
                    {
                        try
                        {
                            Double freq = Double.parseDouble(items[i]);
                            Double gain = Double.parseDouble(items[i + 1]);
                            if(freq > 0)
                            {
                                fdl.setGain(freq, gain);
                            }
                            else
                            {
                                System.out.println("skipped data with f=0");
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            System.out.println("bad number format in " + items[i] + " or " + items[i + 1] + ": " + e);
                        }
                    }
                    am.setFrequencyData(fdl);
                    // Built with internal false, so addAntenna keys it with the "*" suffix;
                    // nothing is written to disk here.
                    this.addAntenna(am);
                    cnt += 1;
                }
            }

        }
        catch(FileNotFoundException e)
        {
            System.err.println("FileNotFoundException: " + e.getMessage());
            ErrorWindow.show(e.toString());
        }

        catch(IOException e)
        {
            System.err.println("IOException: " + e.getMessage());
            ErrorWindow.show(e.toString());
        }


        return cnt;
    }


    // return list with antennas with nec data but no nec files
    public ArrayList<NecData> checkNecFiles()
    {
        // Scans internal and then user antennas. For each frequency's NecData whose file is absent
        // from the directory named WasaApp.workDir + "NECDATA", the NecData is collected. Antennas
        // without a NEC map and null entries are skipped but still counted in the logged totals.
        ArrayList<NecData> bad = new ArrayList<NecData>();
        ArrayList<TreeMap> antennaLists = new ArrayList<TreeMap>();

        antennaLists.add(internalAntennas);
        antennaLists.add(userAntennas);

        int count_antennas = 0;
        int count_with_nec = 0;
        int count_nec = 0;

        for(TreeMap<String, AntennaModel> antennaList : antennaLists)
        {

            for(AntennaModel a : antennaList.values())
            {

                FrequencyDataList fdl = a.getFrequencyData();
                TreeMap<Double, NecData> necDataMap = fdl.getNecData();
                count_antennas += 1;
                if(necDataMap == null)
                {
                    continue;
                }
                count_with_nec += 1;
                for(Double f : necDataMap.keySet())
                {
                    NecData necData = necDataMap.get(f);
                    count_nec += 1;
                    if(necData == null)
                    {
                        continue;
                    }
                    File file = new File(WasaApp.workDir + "NECDATA", necData.getFileName());
                    if(!file.exists())
                    {
                        System.out.println("antenna " + a.getName() + " at " + f + " MHz: missing NEC file " +
                                necData.getFileName());
                        bad.add(necData);
                    }
                }
            }
        }
        System.out.println(count_antennas + " antennas, " + count_with_nec + " with NEC data");
        System.out.println(bad.size() + "/" + count_nec + " NEC field files missing");
        return bad;
    }

    /**
     * Null until loadInternalAntennas has found the bundled file.
     */
    public String getInternalAntennaTimestampString()
    {
        return internalAntennaTimestampString;
    }


    /**
     * Lists WasaApp.workDir/UserData without recursion; if the folder is missing or unreadable,
     * listFiles returns null and the result is an empty list. The first pass only logs entries.
     * The suffix test is case-sensitive, so "a.XML" is not returned, and isFile excludes
     * directories whose names end in the extension.
     */
    private ArrayList<File> getFilenamesByExtension(String extension)
    {
        ArrayList<File> userXMLFiles = new ArrayList<File>();
        File folderUserData = new File(WasaApp.workDir, "UserData");
        //DEBUG: enumerate folder content
        if(folderUserData.listFiles() == null)
        {
            System.out.println("folder UserData not listable");
            return userXMLFiles;
        }
        else
        { //enumerate items and print data
            for(File f : folderUserData.listFiles())
            {
                if(f.isFile())
                {
                    System.out.println("found File: " + f.toString() + " in " + folderUserData.toString());
                }
                else
                {
                    System.out.println("found Folder: " + f.toString() + " in " + folderUserData.toString());
                }

            }

        }
        //filter for files with the given extension
        FilenameFilter filter = (File dir, String name) ->
        {
            return name.endsWith(extension);
        };
        if(folderUserData.listFiles(filter) == null)
        {
            return userXMLFiles;
        }
        else
        {
            for(File f : folderUserData.listFiles(filter))
            {
                if(f.isFile())
                {
                    userXMLFiles.add(f); // no recursion here 
                }
            }
        }
        return userXMLFiles;
    }


}
