package com.pellaren.wasa.gui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoPosition {
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLatitude(String s) {
        this.latitude = degreesStringToDouble(s);
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLongitude(String s) {
        this.longitude = degreesStringToDouble(s);
    }

    /**
     * True when both coordinates are set and in range: latitude -90..90, longitude -180..180.
     * It has no setter, so XMLEncoder does not write it to the project file.
     */
    public boolean isValid() {
        return latitude != null && longitude != null
                && latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0;
    }

    /**
     * Returns null for null or blank input or text that cannot be parsed. Commas are turned into
     * dots first, so "48,5" is read as decimal 48.5. Otherwise the text is read as d°m's", where
     * each part is optional and a leading minus sign negates the whole value.
     */
    public static Double degreesStringToDouble(String s) {
        if (s == null) {
            return null;
        }
        Double d = null;
        s = s.replaceAll(",", ".");
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e1) {
            System.out.println("convertDegrees: " + s + " is not decimal, trying to parse d°m's\"");
            Pattern degreePattern = Pattern.compile("^-?(?:(\\d+)°)? *(?:(\\d+(?:[.,]\\d*)?)')? *(?:(\\d*(?:[.,]\\d*)?)\")?");
            Matcher m = degreePattern.matcher(s);
            if (m.matches() && (m.group(1) != null || m.group(2) != null || m.group(3) != null)) {
                NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                try {
                    double degrees = m.group(1) == null ? 0 : nf.parse(m.group(1)).doubleValue();
                    double minutes = m.group(2) == null ? 0 : nf.parse(m.group(2)).doubleValue();
                    double seconds = m.group(3) == null ? 0 : nf.parse(m.group(3)).doubleValue();
                    System.out.println("convertDegrees: " + s + " parsed as " + degrees + " ° " + minutes + " ' " + seconds + "\"");
                    // Example: 48°30'36" gives (36 / 60 + 30) / 60 + 48 = 48.51.
                    d = ((seconds / 60.0) + minutes) / 60.0 + degrees;
                    if (s.startsWith("-")) {
                        d = -d;
                    }
                } catch (ParseException e2) {
                    System.out.println(e2);
                }
            } else {
                System.out.println("convertDegrees: " + s + " does not match regex");
            }
        }
        System.out.println("convertDegrees: " + s + " -> " + d);
        return d;
    }

    /**
     * Example: 48.51 gives 48° 30' 36.000", -48.51 gives -48° 30' 36.000". The null Locale always
     * prints the seconds with a dot.
     */
    public static String degreesDoubleToString(double d) {
        String sign = d < 0 ? "-" : "";
        d = Math.abs(d);
        int degrees = (int) d;
        d %= 1.0;
        d *= 60.0;
        int minutes = (int) d;
        d %= 1.0;
        d *= 60.0;
        double seconds = d;
        return String.format((java.util.Locale) null, "%s%d° %d' %.3f\"", sign, degrees, minutes, seconds);
    }
}
