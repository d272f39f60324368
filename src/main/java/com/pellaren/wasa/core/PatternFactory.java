/*
 * Provides static builders that turn raw antenna data into pattern objects. NEC far-field grids
 * are normalised to their peak. NEC near-field grids are resampled onto spheres at several radii,
 * and single near-field grids are scaled by input power. Side-lobe tables become an
 * orthogonal-plane pattern, and half-power beamwidths become a cosine pattern. Progress and
 * diagnostics are printed to standard output.
 */
package com.pellaren.wasa.core;

import com.pellaren.wasa.gui.NECNearField;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PatternFactory {
    
    
    public static FarFieldPattern createInterpolationPatternFromNECFarField(float [][] farField, boolean half) {
        // Rows index theta and columns psi. The assert checks that every row has the first row's
        // length only when assertions are enabled.
        int numTheta = farField.length;
        assert numTheta > 0;
        int numPsi = farField[0].length;
        double [][] field = new double[numTheta][numPsi];
        for (int t = 0; t < numTheta; t++) {
            assert farField[t].length == numPsi;
            for (int p = 0; p < numPsi; p++) {
                field[t][p] = farField[t][p];
            }
        }
        double max = 0.0;
        for (int t = 0; t < numTheta; t++) {
            for (int p = 0; p < numPsi; p++) {
                double v = field[t][p];
                if (v > max) max = v;
            }
        }
        // max starts at 0, so an all-zero or all-negative grid throws here. With a peak of 4,
        // every value is divided by 4 and the peak becomes 1.
        if (max == 0.0) throw new ArithmeticException("normalization of zero pattern");
        for (int t = 0; t < numTheta; t++) {
            for (int p = 0; p < numPsi; p++) {
                field[t][p] /= max;
            }
        }
        InterpolationPattern pat = new InterpolationPattern(field, half);
        return new FarFieldPattern(pat);
    }
    
        
    public static NearFieldAngularPattern createNearFieldFromNECNearField(NECNearField [] nearField, double power, double deltaTheta, double deltaPsi) {
        System.out.println("create NEC near field description");
        // The sorted map orders grids by their outer radius. A later grid with an equal radius
        // replaces the earlier one.
        TreeMap<Double, Grid3DEvaluatorFloat> nf = new TreeMap<>();
        System.out.println("near fields = " + nearField.length);
        for (int i = 0; i < nearField.length; i++) {
            NECNearField f = nearField[i];
            if (f != null) {
                System.out.println("nfi = " + i);
                Grid3DEvaluatorFloat eval = new Grid3DEvaluatorFloat(f.getNearField(), f.getXmin(), f.getXmax(), f.getYmin(), f.getYmax(), f.getZmin(), f.getZmax());
                nf.put((double) f.radiusMax(), eval);
            }
        }
        // If every entry is null, the map is empty and this first next throws
        // NoSuchElementException.
        Iterator<Double> fi = nf.keySet().iterator();
        double e = fi.next();
        while (fi.hasNext()) {
            double ne = nf.higherKey(e);
            // A radius is dropped when the next larger one is below 1.2 times it, and remove
            // deletes e, the key last returned. Keys 1.0, 1.1 and 2.0 leave 1.1 and 2.0. The
            // largest key is never removed.
            if (ne < 1.2 * e) fi.remove();
            e = fi.next();
        }
        double rmax = nf.lastKey();
        Grid3DEvaluatorFloat gmax = nf.lastEntry().getValue();
        double dx = gmax.getDx();
        double dy = gmax.getDy();
        double dz = gmax.getDz();
        // The default step is the smallest cell size divided by the outer radius. For example,
        // spacing 0.05 with rmax 5 gives 0.01 rad.
        if (deltaTheta <= 0.0) deltaTheta = Math.min(dz, Math.min(dx, dy)) / rmax;
        if (deltaPsi <= 0.0) deltaPsi = Math.min(dx, dy) / rmax;
        System.out.println("deltaTheta = " + deltaTheta * 180.0/Math.PI + " deltaPsi = " + deltaPsi * 180.0/Math.PI);
        // Each grid contributes four radii, and one extra inner radius is added. Keys 1.1 and 2.0
        // give 0.11, 0.275, 0.55, 0.825, 1.1, 1.325, 1.55, 1.775 and 2.0.
        double [] radius = new double[4 * nf.size() + (nf.size() > 0 ? 1 : 0)];
        int i = 0;
        double r;
        double lr = 0.0;
        for (Double d : nf.keySet()) {
            r = d;
            System.out.println("nf r = " + r);            
            if (i == 0) radius[i++] = r * 0.1;
            radius[i++] = (r - lr) * 0.25 + lr;
            radius[i++] = (r - lr) * 0.5 + lr;
            radius[i++] = (r - lr) * 0.75 + lr;
            radius[i++] = r;
            lr = r;
        }
        for (int j = 0; j < radius.length; j++) {
            System.out.println("radius = " + radius[j]);
        }
        // Theta points include both poles, while psi omits 2π as a duplicate of 0. The steps are
        // then recomputed to divide the ranges exactly, so deltaTheta 0.3 gives 12 points spaced
        // π/11.
        int numTheta = (int) Math.ceil(Math.PI / deltaTheta) + 1;
        int numPsi = (int) Math.ceil(2.0 * Math.PI / deltaPsi);
        deltaTheta = Math.PI / (numTheta - 1);
        deltaPsi = 2.0 * Math.PI / numPsi;
        InterpolationPattern [] pat = new InterpolationPattern[radius.length];
        int ri = 0;
        // Samples are divided by sqrt(power), so a power of 4 halves every value.
        double prefix = 1.0 / Math.sqrt(power);
        for (double rd : radius) {
            // The smallest grid whose radius reaches rd is chosen. rd never exceeds the last key,
            // so an entry always exists.
            Map.Entry<Double, Grid3DEvaluatorFloat> ent = nf.ceilingEntry(rd);
            Grid3DEvaluatorFloat grid = ent.getValue();
            double [][] val = new double[numTheta][numPsi];
            for (int t = 0; t < numTheta; t++) {
                double theta = t * deltaTheta;
                double rst = rd * Math.sin(theta);
                double z = rd * Math.cos(theta);
                for (int p = 0; p < numPsi; p++) {
                    double psi = p * deltaPsi;
                    double x = rst * Math.cos(psi);
                    double y = rst * Math.sin(psi);
                    val[t][p] = prefix * grid.getValue(x, y, z);
                }
            }
            pat[ri++] = new InterpolationPattern(val);
        }
        // Radii are stored as fractions of rmax, ending at 1.
        for (i = 0; i < radius.length; i++) {
            radius[i] /= rmax;
        }
        return new NearFieldAngularPattern(rmax, radius, pat);
    }
    
    
    public static ExtraNearField createExtraNearFieldFromNECNearField(NECNearField nearField, double power) {
        System.out.println("create extra NEC near field description");
        double prefix = 1.0 / Math.sqrt(power);
        float [][][] nf = nearField.getNearField();
        // Sizes are taken from the first row and plane, so the grid is assumed rectangular.
        double [][][] field = new double[nf.length][nf[0].length][nf[0][0].length];
        for (int i = 0; i < nf.length; i++) {
            for (int j = 0; j < nf[i].length; j++) {
                for (int k = 0; k < nf[i][j].length; k++) {
                    field[i][j][k] = prefix * nf[i][j][k];
                }
            }
        }
        System.out.println("xmin = " + nearField.getXmin() + "  xmax = " + nearField.getXmax());
        System.out.println("ymin = " + nearField.getYmin() + "  ymax = " + nearField.getYmax());
        System.out.println("zmin = " + nearField.getZmin() + "  zmax = " + nearField.getZmax());
        return new ExtraNearField(field, nearField);
    }
    
    
    public static FarFieldPattern createPatternFromSideLobeData(TreeMap<Double, Double> thetaData, TreeMap<Double, Double> psiData) {
        double MAXTHETA = Math.PI;
        double MAXPSI = 2.0 * Math.PI;
        Map.Entry<Double, Double> minTheta = thetaData.firstEntry();
        Map.Entry<Double, Double> maxTheta = thetaData.lastEntry();
        // Theta is padded with zero at 0 and π so the spline covers the whole range.
        if (minTheta.getKey() != 0.0) thetaData.put(0.0, 0.0);
        if (maxTheta.getKey() != MAXTHETA) thetaData.put(MAXTHETA, 0.0);
        Map.Entry<Double, Double> minPsi = psiData.firstEntry();
        Map.Entry<Double, Double> maxPsi = psiData.lastEntry();
        // Psi ends are padded with the first value so that 0 and 2π agree.
        if (minPsi.getKey() != 0.0) psiData.put(0.0, minPsi.getValue());
        if (maxPsi.getKey() != MAXPSI) psiData.put(MAXPSI, minPsi.getValue());
        double [] theta = new double[thetaData.size()];
        double [] psi = new double[psiData.size()];
        double [] thetaValues = new double[thetaData.size()];
        double [] psiValues = new double[psiData.size()];
        int i = 0;
        double max = 0.0;
        for (Map.Entry<Double, Double> e : thetaData.entrySet()) {
            theta[i] = e.getKey();
            double v = e.getValue();
            if (v > max) max = v;
            thetaValues[i++] = v;
        }
        // Each table is scaled to its own peak, keeping the product at or below 1. Tables with no
        // positive value are left as they are.
        if (max > 0.0) {
            max = 1.0 / max;
            for (i = 0; i < thetaValues.length; i++) thetaValues[i] *= max;
        }
        i = 0;
        max = 0.0;
        for (Map.Entry<Double, Double> e : psiData.entrySet()) {
            psi[i] = e.getKey();
            double v = e.getValue();
            if (v > max) max = v;
            psiValues[i++] = v;
        }
        if (max > 0.0) {
            max = 1.0 / max;
            for (i = 0; i < psiValues.length; i++) psiValues[i] *= max;
        }
            
        OrthogonalPlanePattern pat = new OrthogonalPlanePattern(theta, psi, thetaValues, psiValues, true);
        return new FarFieldPattern(pat);
    }
    
    
    /**
     * Both half-widths are passed straight to the cosine pattern.
     */
    public static FarFieldPattern createPatternFromHPBW(double hwTheta, double hwPsi) {
        CosinePattern pat = new CosinePattern(hwTheta, hwPsi);
        return new FarFieldPattern(pat);
    }
    


}
