/*
 * Holds one antenna's description and gain-per-frequency data, and maps free-text type names to a
 * small set of image categories used to pick a picture. Instances are built empty, copied, created
 * from import fields, or filled through bean setters when AntennaModelList decodes XML. The
 * internal flag separates entries from the bundled database from user entries; for user entries,
 * getName and getDisplayModelName append "*". Static helpers turn a category into a localized
 * label and load its PNG icon from the class path, optionally scaled to fit a box.
 */
package com.pellaren.wasa.gui;

import java.awt.Image;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;

public class AntennaModel
{

    private String makerName;
    private String modelName;
    private String type;
    /**
     * Category derived from the free-text type; it selects the icon file in getTypeImageIcon.
     */
    private Type imageType;
    private String info;
    private FrequencyDataList frequencyData;
    /**
     * True for entries from the bundled database; decides whether names carry the "*" suffix.
     */
    private Boolean internal;

    public enum Type
    {
        /**
         * Constant names are used verbatim as resource bundle keys and as PNG file names, so
         * renaming one needs a matching picture and bundle entry.
         */
        unknown, Dipol, Yagi, Langdraht, Loop, Groundplane, misc
    } // basic antenna types for
      // selecting image


    public boolean equals(AntennaModel am)
    {
        // Compares every descriptive field and the frequency data; the internal flag is not part
        // of the comparison.
        return (am != null &&
                this.makerName.equals(am.makerName) &&
                this.modelName.equals(am.modelName) &&
                this.type.equals(am.type) &&
                this.imageType == am.imageType &&
                this.info.equals(am.info) &&
                this.frequencyData.equals(am.frequencyData));
    }

    public AntennaModel()
    {
        // Delegates to the copy constructor with null, which yields empty strings, category
        // unknown, an empty frequency list and internal false.
        this(null);
    }

    public AntennaModel(AntennaModel other)
    {
        if(other == null)
        {
            this.makerName = "";
            this.modelName = "";
            this.type = "";
            this.imageType = Type.unknown;
            this.info = "";
            this.frequencyData = new FrequencyDataList();
            this.internal = false;
        }
        else
        {
            this.makerName = other.getMakerName();
            this.modelName = other.getModelName();
            this.type = other.getType();
            this.imageType = other.getImageType();
            this.info = other.getInfo();
            // Builds a new FrequencyDataList from the source's list instead of sharing the
            // reference, so the copy holds its own list object.
            this.frequencyData = new FrequencyDataList(other.getFrequencyData());
            this.internal = other.internal;
        }
    }

    public AntennaModel(String maker, String model, String type, String info, Boolean internal)
    {
        this.makerName = maker;
        this.modelName = model;
        this.type = type;
        this.info = info;
        this.internal = internal;
        // The category comes from the free-text type; frequencyData stays unset here, and
        // importFile in AntennaModelList supplies it right after construction with
        // setFrequencyData.
        this.imageType = AntennaModel.getImageType(type); // try to match type
                                                          // to an image name
        if(this.imageType == Type.misc)
        {
            System.out.println(
                    "Antenna " + maker + " " + model + ": " + "trying to match type '" + type + "' -> using type "
                            + this.imageType);
        }
    }


    /**
     * Resolves a category in three stages. First it tries an exact, case-sensitive enum name.
     * Otherwise it scans the lowercased text for each enum name as a substring, and a single hit
     * wins. With no hit or several hits, fixed keyword rules apply in order, ending in misc.
     * Examples: "Vertikal-Dipol" fails valueOf, contains only "dipol" and yields Dipol. "Dipol
     * Yagi" hits two names, falls to the rules, and the dipol rule, tested first, yields Dipol.
     * "GP 5/8" hits nothing, and the "gp" rule yields Groundplane.
     */
    public static Type getImageType(String type)
    {
        Type imageType = null;
        try
        {
            imageType = Type.valueOf(type);
        }
        catch(IllegalArgumentException e)
        {
            String ts = type.toLowerCase();
            int found = 0;
            for(Type t : Type.values())
            {
                if(ts.contains(t.toString().toLowerCase()))
                {
                    imageType = t;
                    found += 1;
                }
            }
            // With several hits imageType holds the last matching constant, and the keyword rules
            // below replace it; their order settles ties, so a text containing both "dipol" and
            // "beam" becomes Dipol.
            if(found > 1 || imageType == null)
            {
                // rough guesses for simple translation into English
                if(ts.contains("dipol") || ts.contains("windom"))
                {
                    imageType = Type.Dipol;
                }
                else if(ts.contains("periodic") || ts.contains("beam") || ts.equals("richtantenne"))
                {
                    imageType = Type.Yagi;
                }
                else if(ts.endsWith("quad") || ts.contains("rahmen") || ts.contains("schleife") || ts.contains("pyramide"))
                {
                    imageType = Type.Loop;
                }
                else if(ts.equals("draht"))
                {
                    imageType = Type.Langdraht;
                }
                else if(ts.contains("monopol") || ts.contains("gp") || ts.contains("vertical") ||
                        ts.contains("vertikal") || ts.contains("collinear") || ts.contains("ringo"))
                {
                    imageType = Type.Groundplane;
                }
                else
                {
                    imageType = Type.misc;
                }
            }
        }
        return imageType;
    }

    public FrequencyDataList getFrequencyData()
    {
        return frequencyData;
    }


    public void setFrequencyData(FrequencyDataList frequencyData)
    {
        this.frequencyData = frequencyData;
    }

    public Set<Double> getFrequencies()
    {
        return frequencyData.keySet();
    }

    public Double getGain(double frequency)
    {
        return frequencyData.getGain(frequency);
    }

    public String getMakerName()
    {
        return makerName;
    }

    public void setMakerName(String makerName)
    {
        this.makerName = makerName;
    }

    public String getModelName()
    {
        return modelName;
    }


    public String getDisplayModelName()
    {
        // Non-internal models get a trailing "*", the same marker getModelListByMaker adds and
        // getAntennaModelByMakerModel strips.
        return this.internal ? this.modelName : this.modelName + "*";
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Type getImageType()
    {
        return this.imageType;
    }

    public void setImageType(Type imageType)
    {
        this.imageType = imageType;
    }

    public void setImageType(String imageType)
    {
        // Runs the same matching as the constructor, so any non-null string yields some category,
        // misc at worst.
        this.imageType = AntennaModel.getImageType(imageType);
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    @Override
    public String toString()
    {
        return this.makerName + " " + this.modelName + " " + this.info + " " + this.type;
    }

    public String getName()
    {
        // AntennaModelList stores antennas under this string, so a user entry "Acme X5*" and an
        // internal "Acme X5" sit under separate keys.
        return this.makerName + " " + this.modelName + (this.getInternal() ? "" : "*");
    }

    public Boolean getInternal()
    {
        return this.internal;
    }

    public void setInternal(Boolean internal)
    {
        this.internal = internal;
    }

    // return translatable type string 
    public static String getTypeString(Type type)
    {
        ResourceBundle bundle = WasaApp.getResources();
        try
        {
            // Looks up a key such as AntennaModel.Type.Yagi.text and falls back to the raw
            // constant name when the bundle lacks it.
            return bundle.getString("AntennaModel.Type." + type + ".text");
        }
        catch(MissingResourceException e)
        {
            return type.toString();
        }
    }

    // get image representation of antenna type
    public static ImageIcon getTypeImageIcon(Type type)
    {
        // Resolves the PNG named after the constant through the main frame's class; returns null
        // when no such resource exists.
        URL url = WasaApp.getWasaMainFrame().getClass().getResource("/com/pellaren/wasa/pics/" + type + ".png");
            System.out.println("AntennaModel.getTypeImageIcon(" + type + "): " + url);
        if(url == null)
        {
            return null;
        }
        return new ImageIcon(url);
    }


    // get image representation of antenna type, scaled proportionally to fit within the given width and height 
    public static ImageIcon getTypeImageIcon(Type type, int width, int height)
    {
        
        ImageIcon icon = AntennaModel.getTypeImageIcon(type);
        if(icon != null)
        {
            double wfrom = icon.getIconWidth();
            double hfrom = icon.getIconHeight();
            double wto = width;
            double hto = height;
            System.out.println(String.format("AntennaModel.getTypeImageIcon(%s): scaling %.1fx%.1f (%.1f) for %dx%d (%.1f)", 
                type, wfrom, hfrom, wfrom/hfrom, width, height, wto/hto));

            // Fits the image inside the box while keeping its aspect ratio. A 200x100 image (ratio
            // 2.0) into 100x100 (ratio 1.0) scales by width: hto = 100 / (200 / 100) = 50, giving
            // 100x50. A 100x200 image (ratio 0.5) scales by height instead: wto = 100 / (200 /
            // 100) = 50, giving 50x100.
            if(wfrom/hfrom > wto/hto) // scale by width
            {
                hto = hfrom/(wfrom/wto);
            }
            else // scale by height
            {
                wto = wfrom/(hfrom/hto);
            }
            System.out.println(String.format("AntennaModel.getTypeImageIcon(%s): scaled to %.1fx%.1f (%.1f)", 
                type, wto, hto, wto/hto));

            // The int casts truncate, so a computed 66.7 becomes 66.
            Image image = icon.getImage().getScaledInstance((int)wto, (int)hto, Image.SCALE_SMOOTH);
            icon = new ImageIcon(image);
        }
        return icon;
    }

    public ImageIcon getImageIcon(int width, int height)
    {
        // A null category gives a null icon instead of a resource lookup.
        return this.imageType == null ? null : getTypeImageIcon(this.imageType, width, height);
    }

    public String getAntennaModelDigest()
    {
        // Fields feed the digest in a fixed order: tag, maker, model, info, category name, then
        // the frequency data. The type text and the internal flag are not included, so changing
        // only those leaves the digest unchanged. close() runs before digest() reads the result.
        Digest digest = new Digest();
        digest.addString("ANTENNAMODEL");
        digest.addString(makerName);
        digest.addString(modelName);
        digest.addString(info);
        digest.addString(imageType.name());
        frequencyData.updateDigest(digest);
        digest.close();
        return Digest.digestToString(digest.digest());
    }
    public void setAntennaModelDigest(String d)
    {
    }

    public Double getCBGain()
    {
        // Walks frequencies in ascending key order and returns the gain of the first one strictly
        // within 2 of 27, that is 25 < f < 29. For example, keys 14, 26.5 and 28 give the gain at
        // 26.5; the result is null when no key qualifies.
        TreeMap<Double, Double> gainList = this.frequencyData.getGainList();
        for(double f : gainList.keySet())
        {
            if(Math.abs(f-27.0)<2.0)
            {
                return gainList.get(f);
            }
        }
        return null;
    }
}
