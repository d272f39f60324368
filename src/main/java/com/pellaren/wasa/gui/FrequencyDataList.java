/*
 * Collects results per frequency in six sorted maps keyed by frequency: gain, vertical and
 * horizontal HPBW, side-lobe data per plane, and NecData. Entries are added through setGain or the
 * maps the getters return; remove drops a frequency from every map, keySet merges their keys, and
 * getFrequencyInfo and updateDigest read all six. Setters and the six-map constructor store the
 * caller's maps without copying, so later changes on either side are shared.
 */
package com.pellaren.wasa.gui;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class FrequencyDataList {
    /**
     * Gain per frequency; getFrequencyInfo prints keys as MHz and values as dBi.
     */
    private TreeMap<Double, Double> gainList = new TreeMap<Double, Double>();
    /**
     * Printed as "HPBW vert" by getFrequencyInfo, while hPlaneHPBW is printed as "HPBW horiz",
     * both in degrees.
     */
    private TreeMap<Double, Double> ePlaneHPBW = new TreeMap<Double, Double>();
    private TreeMap<Double, Double> hPlaneHPBW = new TreeMap<Double, Double>();
    private TreeMap<Double, SideLobeData> ePlaneSLD = new TreeMap<Double, SideLobeData>();
    private TreeMap<Double, SideLobeData> hPlaneSLD = new TreeMap<Double, SideLobeData>();
    private TreeMap<Double, NecData> necData = new TreeMap<Double, NecData>();

    /**
     * Takes a FrequencyDataList rather than Object, so it is used only where the argument's static
     * type is FrequencyDataList; the maps compare their SideLobeData and NecData values with those
     * classes' own equals.
     */
    public boolean equals(FrequencyDataList fdl) {
        return fdl != null &&
            gainList.equals(fdl.gainList) &&
            ePlaneHPBW.equals(fdl.ePlaneHPBW) &&
            hPlaneHPBW.equals(fdl.hPlaneHPBW) &&
            ePlaneSLD.equals(fdl.ePlaneSLD) &&
            hPlaneSLD.equals(fdl.hPlaneSLD) &&
            necData.equals(fdl.necData);
    }

    public TreeMap<Double, Double> getGainList() {
        return gainList;
    }

    public void setGainList(TreeMap<Double, Double> gainList) {
        this.gainList = gainList;
    }

    public TreeMap<Double, Double> getEPlaneHPBW() {
        return ePlaneHPBW;
    }

    public void setEPlaneHPBW(TreeMap<Double, Double> ePlaneHPBW) {
        this.ePlaneHPBW = ePlaneHPBW;
    }

    public TreeMap<Double, Double> getHPlaneHPBW() {
        return hPlaneHPBW;
    }

    public void setHPlaneHPBW(TreeMap<Double, Double> hPlaneHPBW) {
        this.hPlaneHPBW = hPlaneHPBW;
    }

    public TreeMap<Double, SideLobeData> getEPlaneSLD() {
        return ePlaneSLD;
    }

    public void setEPlaneSLD(TreeMap<Double, SideLobeData> ePlaneSLD) {
        this.ePlaneSLD = ePlaneSLD;
    }

    public TreeMap<Double, SideLobeData> getHPlaneSLD() {
        return hPlaneSLD;
    }

    public void setHPlaneSLD(TreeMap<Double, SideLobeData> hPlaneSLD) {
        this.hPlaneSLD = hPlaneSLD;
    }

    public TreeMap<Double, NecData> getNecData() {
        return necData;
    }

    public void setNecData(TreeMap<Double, NecData> necData) {
        this.necData = necData;
    }

    public FrequencyDataList() {
    }

    public FrequencyDataList(
        TreeMap<Double, Double> gainList,
        TreeMap<Double, Double> ePlaneHPBW,
        TreeMap<Double, Double> hPlaneHPBW,
        TreeMap<Double, SideLobeData> ePlaneSLD,
        TreeMap<Double, SideLobeData> hPlaneSLD,
        TreeMap<Double, NecData> necData
    ) {
        this.gainList = gainList;
        this.ePlaneHPBW = ePlaneHPBW;
        this.hPlaneHPBW = hPlaneHPBW;
        this.ePlaneSLD = ePlaneSLD;
        this.hPlaneSLD = hPlaneSLD;
        this.necData = necData;
    }

    /**
     * Each map is new, so adding or removing keys here leaves other unchanged. The SideLobeData and
     * NecData values are still shared with other.
     */
    public FrequencyDataList(FrequencyDataList other) {
        this(
            new TreeMap<Double, Double>(other.getGainList()),
            new TreeMap<Double, Double>(other.getEPlaneHPBW()),
            new TreeMap<Double, Double>(other.getHPlaneHPBW()),
            new TreeMap<Double, SideLobeData>(other.getEPlaneSLD()),
            new TreeMap<Double, SideLobeData>(other.getHPlaneSLD()),
            new TreeMap<Double, NecData>(other.getNecData())
        );
    }

    public FrequencyDataList(TreeMap<Double, Double> gainList) {
        // Copies the given gain map; the other five maps stay empty.
        this.gainList = new TreeMap<Double, Double>(gainList);
    }

    /**
     * With exactly two Double arguments this constructor is chosen over the varargs one.
     */
    public FrequencyDataList(Double f, Double g) {
        this.gainList = new TreeMap<Double, Double>();
        this.gainList.put(f, g);
    }

    /**
     * Arguments alternate frequency and gain: (144.0, 10.5, 432.0, 14.0) gives two gain entries.
     */
    public FrequencyDataList(Double ... arg) {
        // An odd count would leave a frequency without a gain, so it is rejected before any entry
        // is added.
        if (arg.length % 2 != 0) {
            throw new RuntimeException("number of arguments (" + arg.length + ") is not even");
        }
        for (int i = 0; i < arg.length; i += 2) {
            this.gainList.put(arg[i], arg[i + 1]);
        }
    }

    public Double getGain(Double f) {
        // Lookup uses the exact Double key, so 144.0 and 144.0000001 are different frequencies.
        return gainList.get(f);
    }

    public void setGain(Double f, Double g) {
        gainList.put(f, g);
    }

    public void remove(Double f) {
        // A frequency missing from some maps is simply skipped there.
        gainList.remove(f);
        ePlaneHPBW.remove(f);
        hPlaneHPBW.remove(f);
        ePlaneSLD.remove(f);
        hPlaneSLD.remove(f);
        necData.remove(f);
    }

    public Set<Double> keySet() {
        // A fresh sorted set: each frequency appears once even if several maps hold it, and
        // changing the set leaves the maps alone.
        Set<Double> s = new TreeSet<Double>();
        s.addAll(gainList.keySet());
        s.addAll(ePlaneHPBW.keySet());
        s.addAll(hPlaneHPBW.keySet());
        s.addAll(ePlaneSLD.keySet());
        s.addAll(hPlaneSLD.keySet());
        s.addAll(necData.keySet());
        return s;
    }

    public void dump() {
        Set<Double> fs = this.keySet();
        // Prints one line per frequency in ascending order.
        for (Double f: fs.toArray(new Double[fs.size()])) {
            System.out.println("FrequencyDataList dump: " + getFrequencyInfo(f));
        }
    }

    public String getFrequencyInfo(double f) {
        // The null Locale applies no localization, so decimals always use a dot; 144 with gain
        // 10.5 and vertical HPBW 30 gives "144.00 MHz: 10.50 dBi  HPBW vert 30.0°  ".
        String s = String.format((Locale) null, "%.2f", f) + " MHz: ";
        Double gain = getGain(f);
        if (gain != null) {
            s += String.format((Locale) null, "%.2f", gain) + " dBi  ";
        }
        Double eHPBW = getEPlaneHPBW().get(f);
        if (eHPBW != null) {
            s += "HPBW vert " + String.format((Locale) null, "%.1f", eHPBW) + "\u00b0  ";
        }
        Double hHPBW = getHPlaneHPBW().get(f);
        if (hHPBW != null) {
            s += "HPBW horiz " + String.format((Locale) null, "%.1f", hHPBW) + "\u00b0  ";
        }
        // Side-lobe values are not printed, only noted when either plane has them.
        if (getEPlaneSLD().get(f) != null || getHPlaneSLD().get(f) != null) {
            s += "side lobe data ";
        }
        if (necData.containsKey(f)) {
            s += "NEC data";
        }
        return s;
    }

    public void updateDigest(Digest digest) {
        // Each map is preceded by its own label and walked in ascending key order, so the digest
        // input depends on content, not on insertion order.
        digest.addString("FREQUENCY DATA");
        digest.addString("GAIN");
        for (Map.Entry<Double, Double> entry : gainList.entrySet()) {
            digest.addDouble(entry.getKey());
            digest.addDouble(entry.getValue());
        }
        digest.addString("EHPBW");
        for (Map.Entry<Double, Double> entry : ePlaneHPBW.entrySet()) {
            digest.addDouble(entry.getKey());
            digest.addDouble(entry.getValue());
        }
        digest.addString("HHPBW");
        for (Map.Entry<Double, Double> entry : hPlaneHPBW.entrySet()) {
            digest.addDouble(entry.getKey());
            digest.addDouble(entry.getValue());
        }
        digest.addString("ESLD");
        for (Map.Entry<Double, SideLobeData> entry : ePlaneSLD.entrySet()) {
            digest.addDouble(entry.getKey());
            entry.getValue().updateDigest(digest);
        }
        digest.addString("HSLD");
        for (Map.Entry<Double, SideLobeData> entry : hPlaneSLD.entrySet()) {
            digest.addDouble(entry.getKey());
            entry.getValue().updateDigest(digest);
        }
        digest.addString("NEC DATA");
        for (Map.Entry<Double, NecData> entry : necData.entrySet()) {
            digest.addDouble(entry.getKey());
            // NEC entries add the string from getFieldDigest, whereas side-lobe entries call
            // updateDigest on the value.
            digest.addString(entry.getValue().getFieldDigest());
        }
    }
}
