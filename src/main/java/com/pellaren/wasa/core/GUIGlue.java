package com.pellaren.wasa.core;

import com.pellaren.wasa.core.CheckSafetyValues.Modulation;
import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.CableModel;
import com.pellaren.wasa.gui.MainFrame;
import com.pellaren.wasa.gui.NECFarField;
import com.pellaren.wasa.gui.NECNearField;
import com.pellaren.wasa.gui.NecData;
import com.pellaren.wasa.gui.Orientation;
import com.pellaren.wasa.gui.ResultDialog;
import com.pellaren.wasa.gui.SideLobeData;
import com.pellaren.wasa.gui.Transmitter;
import com.pellaren.wasa.gui.Transmitter.TransmitScheme;
import com.pellaren.wasa.gui.WasaApp;
import com.pellaren.wasa.gui.WasaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

/**
 * Klebestelle zwichen Qualle-GUI und WaSA-Core
 */
public class GUIGlue
{
/** Message bundle with error strings */
    private final ResourceBundle bundle = WasaApp.getResources ();
/** main window */
    protected MainFrame mainFrame;
/** result dialog */
    protected ResultDialog resultDialog;

/**
 * This class can only be instantiated by this package.
 */
    protected GUIGlue ()
    {
    }

/**
 * Create a Glue layer between the actual GUI classes and the core classes.
 * @param mainFrame  the main GUI window
 */
    public GUIGlue (MainFrame mainFrame)
    {
        this.mainFrame = mainFrame;
    }

/**
 * Initialize the GUI. This object can be created independent of the GUI to
 * prepare other parts, but eventually the GUI has to be initialized some time
 * before it is used.
 */
    public void init ()
    {
        System.out.println ("glue init");

        // The result dialog exists only after init. calcShowResult, calcShowError, calcInterrupted
        // and calcProgress all rely on it.
        resultDialog = new ResultDialog (this);
    }

/**
 * Build a complete Scenario with all antennas.
 * Iterates over all activated antennas in the antenna list of the current data.
 * @return  the scenario object
 * @throws ErrorInputAntenna  on invalid antenna parameters (missing or wrong data)
 * @throws ErrorAntennaData on damaged data that cannot be read in
 */
    public Scenario buildScenario () throws ErrorInputAntenna, ErrorAntennaData
    {
// get the antennas from the antenna list of the GUI model (WasaData)
        WasaData guiData = mainFrame.getData ();
        WasaData.AntennaList al = guiData.getAntennaList();
        ArrayList<Antenna> antList = new ArrayList<Antenna> ();

        // Indices double as column numbers, so error messages point to the antenna's column.
        // Inactive antennas are skipped, so the scenario may end up empty.
        for (Iterator<Integer> iterator = al.getIndizes().iterator(); iterator.hasNext();)
        {
            int i = iterator.next ();
            com.pellaren.wasa.gui.Antenna ga = al.get (i);
            if (!ga.isActive ())
            {
                continue;
            }
            System.out.println ("build antenna " + i);
            Antenna a = buildAntenna (i, ga);
            antList.add (a);
        }

// build Scenario object
        Scenario scenario;      // the scenario
        scenario = new Scenario ();
        scenario.setAntennas (antList);
        return scenario;
    }

/**
 * Transfer the data from the GUI Antenna object to a new antenna object.
 * @param col  column in antenna list
 * @param a the antenna object from the GUI
 * @return  the new antenna object ready for the calculation
 * @throws ErrorInputAntenna  on invalid antenna parameters (missing or wrong data)
 * @throws ErrorAntennaData on damaged data that cannot be read in
 */
    protected Antenna buildAntenna (int col, com.pellaren.wasa.gui.Antenna a) throws ErrorInputAntenna, ErrorAntennaData
    {
// assemble all values needed for the antenna object

        double frequency;       // [MHz]
        // getFrequency yields a Double. A missing value throws NullPointerException on unboxing
        // and is reported as a missing frequency for column col.
        try
        {
            frequency = a.getFrequency ();
        }
        catch (NullPointerException e)
        {
            throw new ErrorInputAntenna (col, bundle.getString
                                         ("ResultDialog.ErrorInputAntenna.frequency"));
        }

        boolean withGround = a.withGround ();
        double groundFactor = a.getGroundFactor ();

        double posx;            // Ort des Antennenreferenzpunktes in carthesischen Koordinaten
        double posy;            // [m]
        double posz;            // [m] Höhe über Grund
        // A missing orientation or coordinate surfaces as a NullPointerException and is reported
        // as a position error.
        try
        {
            posx = a.getOrientation ().getXPos ();
            posy = a.getOrientation ().getYPos ();
            posz = a.getOrientation ().getHeight ();
            // An antenna standing on the ground is placed at height 0 whatever height was entered.
            // The same flag is passed to the core antenna negated, via setUseGround.
            if (withGround)
            {
                posz = 0;
            }
        }
        catch (NullPointerException e)
        {
            throw new ErrorInputAntenna (col, bundle.getString
                                         ("ResultDialog.ErrorInputAntenna.position"));
        }
        Vector3D pos = new Vector3D (posx,posy,posz);
        System.out.println( "col = " + col + " pos = " + pos);

        double thetamin,thetamax;       // [rad]
        double psimin,psimax;           // [rad]
        Orientation orientation = a.getOrientation ();
        double d;
        d = orientation.getVerticalAngleMin ();
        // This applies to the minimum and maximum alike, so limits of 0 and 0 still come out equal
        // and give a fixed direction. 0.1 degree is about 0.00175 rad.
        if (d == 0)
        {
            d = 0.1;    // catch singular case of range
        }
        thetamin = d * PI / 180;
        d = orientation.getVerticalAngleMax ();
        if (d == 0)
        {
            d = 0.1;    // catch singular case of range
        }
        thetamax = d * PI / 180;
        psimin   = orientation.getHorizontalAngleMin () * PI / 180;
        psimax   = orientation.getHorizontalAngleMax () * PI / 180;
        double rot = orientation.getPolarizationAngle () * PI / 180;
        System.out.println ("psimin = " + psimin + "  psimax = " + psimax);

/** main radiation direction projection on horizontal plane,
 * measured from North */
        psimin = Angle.normalizePositive (psimin);
        // An upper bound of exactly 2π is kept as given rather than normalized, so a full-circle
        // limit stays apart from a lower limit of 0.
        if (psimax != 2 * PI)
        {
            psimax = Angle.normalizePositive (psimax);
        }
/** minimum direction of the sweeprange */
        SphericalAngles sweeprangeMin;
/** maximum direction of the sweeprange */
        SphericalAngles sweeprangeMax;
/** main radiation direction, if the antenna is not slewable */
        Vector3D direction;
/** true if the theta/psi range has non-zero width, then the sweep range is used */
        boolean slewable;

        // Both theta limits become π/2, so whether the antenna is slewable then depends only on
        // the psi limits.
        if (withGround)
        { // antenna on the ground radiates into zenith and rotation is fixed
            rot = 0;
            double theta = PI / 2;
            thetamin = theta;
            thetamax = theta;
        }

        // Exact double comparison works here because equal GUI inputs pass through identical
        // conversions. Theta is measured from the zenith (+z) and psi from north (+y) towards +x.
        // For example, theta = 90° and psi = 0 give (0, 1, 0).
        if (thetamin == thetamax && psimin == psimax)
        {
            slewable = false;
            direction = new Vector3D (
                sin (thetamin) * sin (psimin),
                sin (thetamin) * cos (psimin),
                cos (thetamin));
            sweeprangeMin = null;
            sweeprangeMax = null;
            System.out.println ("direction = " + direction + "\n");
        }
        else
        {
            slewable = true;
            sweeprangeMin = new SphericalAngles ();
            sweeprangeMax = new SphericalAngles ();
            // Limits are ordered per component, so they may be entered in either order. For
            // example, psi limits of 350 and 10 degrees become the range 10..350.
            sweeprangeMin.theta = min (thetamin, thetamax);
            sweeprangeMin.psi   = min (psimin,   psimax);
            sweeprangeMax.theta = max (thetamin, thetamax);
            sweeprangeMax.psi   = max (psimin,   psimax);
            direction = null;
            System.out.println ("sweep range = " + sweeprangeMin + " " + sweeprangeMax);
        }

// parameters of the transmitter: power, modulation, Tx cycle
        Transmitter transmitter = a.getTransmitter ();
        double power;
        // This also catches a missing transmitter, since getPower is called on it directly.
        try
        {
            power = transmitter.getPower ();
        }
        catch (NullPointerException e)
        {
            throw new ErrorInputAntenna (col, bundle.getString
                                         ("ResultDialog.ErrorInputAntenna.power"));
        }
        CheckSafetyValues.Modulation modulation = parseModulation (transmitter);
        Double txCycle = parseTxCycle (transmitter);
        if (txCycle == null)
        {
            throw new ErrorInputAntenna (col, bundle.getString
                                         ("ResultDialog.ErrorInputAntenna.txCycle"));
        }

        double efficiency = 1;
        double gain = -1;      // default value if not defined by NEC data or SLD

// antenna type: if loop then magnetic field
        String manufacturer = a.getModel ().getMakerName ();
        String modelname = a.getModel ().getModelName ();
        System.out.println ("manuf = " + manufacturer + "  model = " + modelname);
        AntennaModel.Type antType;
        try
        {
            antType = a.getModel ().getImageType ();
        }
        catch (NullPointerException e)
        {
            throw new ErrorInputAntenna (col, bundle.getString
                                         ("ResultDialog.ErrorInputAntenna.antennaType"));
        }
        // Only the Loop type counts as magnetic. It selects the MDE/MDH instead of the EDE/EDH
        // isotropic near fields in the non-NEC branches; the NEC branch does not use it.
        FieldType fieldType = FieldType.ELECTRIC;
        if (antType == AntennaModel.Type.Loop)
        {
            fieldType = FieldType.MAGNETIC;
        }

/** far field pattern that defines the content of the antenna object */
        FarFieldPattern farPattern;
/** electric near field pattern */
        NearField nearEField;               // FIXME spezifizieren wir nur die E oder nur H?
/** magnetic near field pattern */
        NearField nearHField;
/** extra electric near field */
        ExtraNearField extraNearEField = null;
/** extra magnetic near field */
        ExtraNearField extraNearHField = null;

// Electromagnetic radiation properties: far field
// from NEC, HPBW, or SLD data?
        NecData necData = a.getNecData ();
        // The order of precedence is NEC data, then side lobe data (either plane), then HPBW (both
        // planes), then gain alone. fieldType() reports the source in this same order and has to
        // stay in step with it.
        if (necData != null)
        { // NEC data is given
            System.out.println ("using NEC data");
            try
            {
                // The fields are loaded here, before any of the getters below obtains them. A read
                // failure is reported as missing NEC field data for this column, with the I/O
                // message appended.
                necData.loadNECFields();
            }
            catch (IOException exc)
            {
                throw new ErrorInputAntenna (col, bundle.getString
                    ("ResultDialog.ErrorInputAntenna.noNECfielddata") + ": " + exc.getMessage());
            }
            farPattern = getFarFieldFromNEC (a, necData);
            nearEField = getElectricNearFieldFromNEC (a, necData);
            nearHField = getMagneticNearFieldFromNEC (a, necData);
            extraNearEField = getExtraElectricNearFieldFromNEC (a, necData);
            extraNearHField = getExtraMagneticNearFieldFromNEC (a, necData);
            // Converts percent to a fraction, e.g. 85 → 0.85. In this branch the gain is optional;
            // without it, gain keeps the -1 default.
            efficiency = necData.getEfficiency() / 100;
            Double g = a.getGain ();
            if (g != null)
            {
                // Converts dBi to a linear power ratio, e.g. 3 dBi → about 2.0 and 10 dBi → 10.
                gain = pow (10, g / 10);
                System.out.println ("set gain to " + gain + " (" + g + " dBi)");
            }
        }
        else
        {
            if (a.getEPlaneSLD () != null || a.getHPlaneSLD () != null)
            { // side lobe data is given
                System.out.println ("using side lobe data");
                farPattern = getFarFieldFromSideLobeData (a);
                if (farPattern == null)
                {
                    throw new ErrorInputAntenna (col, bundle.getString
                        ("ResultDialog.ErrorInputAntenna.sideLobeData"));
                }
// near field
                if (fieldType == FieldType.MAGNETIC)
                {
                    nearEField = new NearFieldIsotropicMDE ();
                    nearHField = new NearFieldIsotropicMDH ();
                }
                else
                {
                    nearEField = new NearFieldIsotropicEDE ();
                    nearHField = new NearFieldIsotropicEDH ();
                }
                Double g = a.getGain ();
                if (g != null)
                {
                    gain = pow (10, g / 10);
                    System.out.println ("set gain to " + gain + " (" + g + " dBi)");
                }
            }
            else
            { // no NEC, no SLD, check HPBW
                if (a.getEPlaneHPBW () != null && a.getHPlaneHPBW () != null)
                { // half power beam width is given
                    System.out.println ("using half power beam width");
                    Double hwTheta, hwPsi;
                    hwTheta = a.getEPlaneHPBW ();
                    hwPsi = a.getHPlaneHPBW ();
                    if (hwTheta == null || hwPsi == null)
                    {
                        throw new ErrorInputAntenna (col, bundle.getString
                            ("ResultDialog.ErrorInputAntenna.HPBW"));
                    }
                    hwTheta *= PI / 180;        // convert to radians
                    hwPsi   *= PI / 180;
                    farPattern = PatternFactory.createPatternFromHPBW (hwTheta, hwPsi);
// near field
                    if (fieldType == FieldType.MAGNETIC)
                    {
                        nearEField = new NearFieldIsotropicMDE ();
                        nearHField = new NearFieldIsotropicMDH ();
                    }
                    else
                    {
                        nearEField = new NearFieldIsotropicEDE ();
                        nearHField = new NearFieldIsotropicEDH ();
                    }
                    Double g = a.getGain ();
                    if (g != null)
                    {
                        gain = pow (10, g / 10);
                        System.out.println ("set gain to " + gain + " (" + g + " dBi)");
                    }
                }
                else
                { // no NEC, HPBW or SLD, so only gain is defined: spherical pattern
                    // The isotropic fallback is the only source that requires a gain. Without one,
                    // the antenna has no field data at all.
                    if (a.getGain () == null)
                    {
                        throw new ErrorInputAntenna (col, bundle.getString
                            ("ResultDialog.ErrorInputAntenna.noFieldData"));
                    }
                    System.out.println ("using isotropic antenna");
                    OmniPattern pat = new OmniPattern ();
                    farPattern = new FarFieldPattern (pat);
                    Double g = a.getGain ();
                    if (g != null)
                    {
                        gain = pow (10, g / 10);
                        System.out.println ("set gain to " + gain + " (" + g + " dBi)");
                    }
// near field
                    if (fieldType == FieldType.MAGNETIC)
                    {
                        nearEField = new NearFieldIsotropicMDE ();
                        nearHField = new NearFieldIsotropicMDH ();
                    }
                    else
                    {
                        nearEField = new NearFieldIsotropicEDE ();
                        nearHField = new NearFieldIsotropicEDH ();
                    }
                }
            } // end SLD or HPBW
        } // end NEC

// cable
        Cable cable = getCableFromAntenna (a);

// antenna outline FIXME not properly set
        double maxDimension = Constants.C0 / frequency;    // speed of light [m/s]
        Outline outline = new Outline (maxDimension, false);

// create Antenna object
        AntennaModel model = a.getModel();
        String name = model.getMakerName () + " / " + model.getModelName();
        AntennaDescription description = new AntennaDescription (name,
            farPattern, nearEField, nearHField, extraNearEField, extraNearHField, outline);
        description.setFrequency (frequency * 1E6); // convert MHz to Hz
        description.setEfficiency (efficiency);
        description.setGain (gain);

        Antenna antenna;
        if (slewable)
        {
            antenna = new Antenna (pos, sweeprangeMin, sweeprangeMax, rot,
                                                    description, power);
        }
        else
        {
            antenna = new Antenna (pos, direction, rot, description, power);
        }
        antenna.setModulation (modulation);
        antenna.setTxCycle (txCycle);
        antenna.setCable (cable);
        antenna.setUseGround (!withGround);
        antenna.setGroundFactor (groundFactor);
        antenna.setSafetyFactorFarField (5.0);
        antenna.setSafetyFactorNearField (10.0);
        antenna.setColumn (col);
        antenna.setActive (a.isActive ());

        antenna.init ();

        System.out.println (
            "Antenna:"
            + "\n  position: " + antenna.getPosition()
            + "\n  orientation: " + antenna.getOrientation()
            + "  (theta = " + thetamin / PI * 180
            + ",   psi = " + psimin / PI * 180
            + ")"
            + "\n  rotation: " + antenna.getRotationAngle()
            + "\n  power: " + antenna.getPower()
            + "\n  frequency: " + antenna.getFrequency()
            + "\n  gain: " + antenna.gain ()
            + "\n  efficiency: " + antenna.getEfficiency ()
            + "\n  modulation: " + antenna.getModulation ()
            + "\n  Tx cycle: " + antenna.getTxCycle () * 6
            + "\n  cable attenuation: " + antenna.cableAttenuation ()
            + "\n  using ground: " + !withGround
            + "\n");

        return antenna;
    }

/**
 * Compute far field pattern from side lobe data.
 * @param vData  side lobe data in vertical plane (e-plane)
 * @param hData  side lobe data in horizontal plane (h-plane)
 * @return the far field pattern
 */
    private static FarFieldPattern getFarFieldFromSideLobeData (SideLobeData vData, SideLobeData hData)
    {
// copy inputs
        TreeMap<Double,Double> thetaAnt; // measured from horizon [degree]
        // A missing plane and a plane without an attenuation map are both treated as empty.
        if (vData != null)
        {
            thetaAnt = vData.getAngleAttenuation ();
        }
        else
        {
            thetaAnt = new TreeMap<Double,Double>();
        }
        if (thetaAnt == null)
        {
            thetaAnt = new TreeMap<Double,Double>();
        }
        if (thetaAnt.size () < 1)
        {
            thetaAnt.put (0D, 0D);
        }
        // A single point describes a constant plane. Copying its value to -90 and +90 (180 and 0
        // from the zenith after conversion) spans the whole theta range. An empty plane already
        // got a 0 dB point above, so it ends up as a flat pattern of factor 1.
        if (thetaAnt.size() == 1)
        {
            Double v = thetaAnt.firstEntry ().getValue ();
            thetaAnt.put (-90d, v);
            thetaAnt.put (+90d, v);
        }

        TreeMap<Double,Double> psiAnt;  // measured from north [degree]
        if (hData != null)
        {
            psiAnt = hData.getAngleAttenuation ();
        }
        else
        {
            psiAnt = new TreeMap<Double,Double>();
        }
        if (psiAnt == null)
        {
            psiAnt = new TreeMap<Double,Double>();
        }
        if (psiAnt.size () < 1)
        {
            psiAnt.put (0D, 0D);
        }
        // As for theta, a single value is spread over the full circle. Since 360 wraps to 0 below,
        // the converted map then holds at most the original key plus 0.
        if (psiAnt.size () == 1)
        {
            Double v = psiAnt.firstEntry ().getValue ();
            psiAnt.put (0d, v);
            psiAnt.put (360d, v);
        }

// Convert data from input format to format used in calculation
//
// create angles theta according to angles in GUI input:
// - measured from horizon in GUI, measured from zenith in core
// - use only angles from 0 to 180 degree
// - convert from degree to radian
// create attenuations according to attenuation in dB given in the files,
//      attenuations in linear scale used in core
        TreeMap<Double,Double> theta = new TreeMap<Double,Double>();
        for (Map.Entry<Double, Double> e : thetaAnt.entrySet())
        {
            double t = e.getKey();          // [degree] measured from horizon, negative values allowed
            double v = abs (e.getValue());

            // Converts elevation above the horizon to an angle from the zenith, e.g. +30 → 60, 0 →
            // 90 and -30 → 120 degrees. The modulo and the +360 step bring any key into 0..360
            // before the range check.
            t = 90 - t;
            t %= 360;
            if (t < 0)
            {
                t += 360;
            }
            // Only 0..180 degrees from the zenith is kept. For example, an input of -120 gives 210
            // and an input of +100 gives 350, and both are dropped. Keys that land on the same
            // angle overwrite each other, and the later key in ascending order wins.
            if (t > 180)
            {
                continue;
            }

            t *= PI / 180;

            // Attenuation in dB becomes a linear amplitude factor with divisor 20, e.g. 6 dB →
            // about 0.50 and 20 dB → 0.1. Because of the abs above, the sign of the stored dB
            // value is ignored, so -6 and 6 mean the same.
            theta.put (t, pow (10, -v / 20));
        }

//
// create angles psi according to angles in GUI input:
// - use the same angles as in the GUI
// - use only range from 0 deg to 360 deg
// - convert from degree to radian
// create attenuations according to attenuation in dB given in the files,
//      attenuations in linear scale used in core
        TreeMap<Double,Double> psi = new TreeMap<Double,Double>();
        for (Map.Entry<Double, Double> e : psiAnt.entrySet())
        {
            double p = e.getKey();          // [degree] measured from north
            double v = abs (e.getValue());

            // Keys are folded into 0..360, e.g. -90 → 270 and 450 → 90. 360 becomes 0, so when
            // both 0 and 360 are given, the value at 360 replaces the one at 0 in the converted
            // map.
            p %= 360;
            if (p < 0)
            {
                p += 360;
            }

            p *= PI / 180;

            psi.put (p, pow (10, -v / 20));
        }

// create far field pattern: directivity is computed from Pattern
        return PatternFactory.createPatternFromSideLobeData (theta, psi);
    }

/**
 * Compute far field pattern from side lobe data.
 * @param ant  the antenna object from the GUI
 * @return the far field pattern or <code>null</code>
 */
    private static FarFieldPattern getFarFieldFromSideLobeData (com.pellaren.wasa.gui.Antenna ant)
    {
// copy inputs
        SideLobeData vData = ant.getEPlaneSLD ();
        SideLobeData hData = ant.getHPlaneSLD ();

        return getFarFieldFromSideLobeData (vData, hData);
    }

/**
 * Get far field pattern from the NEC data of the antenna.
 * @param ant  the antenna object from the GUI
 * @param necData  the NEC far field data
 * @return the far field pattern
 * @throws ErrorAntennaData  on missing or damaged far field data in NEC file
 */
    private FarFieldPattern getFarFieldFromNEC (com.pellaren.wasa.gui.Antenna ant, NecData necData) throws ErrorAntennaData
    {
        System.out.println ("Extract Far Field Pattern");
        String model = ant.getNecData ().getFileName ();
        NECFarField nec = necData.obtainFarField ();
        if (nec == null)
        {
            throw new ErrorAntennaData (model, "no far field data in NEC file");
        }
        float[][] farField = nec.getFarField ();
        boolean half = nec.isHalfSphere ();

        // Half-sphere data covers theta 0..90 only. The flag is passed on to the pattern factory.
        if (half)
        {
            System.out.println ("using theta 0..90");
        }
        else
        {
            System.out.println ("using theta 0..180");
        }

        FarFieldPattern pat;        // new far field pattern
// create far field pattern
        try
        {
            // An ArithmeticException while building the pattern is reported as damaged NEC data,
            // naming the file.
            pat = PatternFactory.createInterpolationPatternFromNECFarField(farField, half);
        }
        catch (ArithmeticException exc)
        {
            throw new ErrorAntennaData (model, "bad far field data in NEC file");
        }
        return pat;
    }

/**
 * Get electric near field pattern from the electric near field NEC data of the antenna.
 * @param ant  the antenna object from the GUI
 * @param necData  the NEC near field data
 * @return the near field pattern
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private NearFieldAngularPattern getElectricNearFieldFromNEC (com.pellaren.wasa.gui.Antenna ant, NecData necData) throws ErrorAntennaData
    {
        System.out.println ("Extract Electric Near Field Pattern");
        String model = ant.getModel ().getMakerName() + "/" + ant.getModel ().getModelName ();
        NECNearField [] necE = necData.obtainNearFieldE ();
        double power = necData.getPower (); // [W]
        // Converts percent to a fraction. The near field is scaled by the radiated power, e.g. 100
        // W at 80 % gives 80 W.
        double efficiency = necData.getEfficiency () / 100; // 0.xx
        if (necE == null)
        {
            throw new ErrorAntennaData (model, "no electric near field data in NEC file");
        }
        return parseNearField (model, necE, power * efficiency);
    }

/**
 * Get magnetic near field pattern from the magnetic near field NEC data of the antenna.
 * @param ant  the antenna object from the GUI
 * @param necData  the NEC near field data
 * @return the near field pattern
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private NearFieldAngularPattern getMagneticNearFieldFromNEC (com.pellaren.wasa.gui.Antenna ant, NecData necData) throws ErrorAntennaData
    {
        System.out.println ("Extract Magnetic Near Field Pattern");
        String model = ant.getModel ().getMakerName() + "/" + ant.getModel ().getModelName ();
        NECNearField [] necH = necData.obtainNearFieldH ();
        double power = necData.getPower (); // [W]
        double efficiency = necData.getEfficiency () / 100; // 0.xx
        if (necH == null)
        {
            throw new ErrorAntennaData (model, "no magnetic near field data in NEC file");
        }
        return parseNearField (model, necH, power * efficiency);
    }

/**
 * Get extra electric near field pattern from the extra electric near field NEC data of the antenna.
 * @param ant  the antenna object from the GUI
 * @param necData  the NEC near field data
 * @return the near field pattern or null
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private ExtraNearField getExtraElectricNearFieldFromNEC (com.pellaren.wasa.gui.Antenna ant, NecData necData) throws ErrorAntennaData
    {
        System.out.println ("Extract Extra Electric Near Field");
        String model = ant.getModel ().getMakerName() + "/" + ant.getModel ().getModelName ();
        NECNearField necE = necData.obtainExtraNearFieldE ();
        double power = necData.getPower (); // [W]
        double efficiency = necData.getEfficiency () / 100; // 0.xx
        // Extra near fields are optional, so missing data yields null here. The primary near
        // fields above throw instead.
        if (necE == null)
        {
            return null;
        }
        return parseExtraNearField (model, necE, power * efficiency);
    }

/**
 * Get extra magnetic near field pattern from the extra magnetic near field NEC data of the antenna.
 * @param ant  the antenna object from the GUI
 * @param necData  the NEC near field data
 * @return the near field pattern or null
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private ExtraNearField getExtraMagneticNearFieldFromNEC (com.pellaren.wasa.gui.Antenna ant, NecData necData) throws ErrorAntennaData
    {
        System.out.println ("Extract Extra Magnetic Near Field");
        String model = ant.getModel ().getMakerName() + "/" + ant.getModel ().getModelName ();
        NECNearField necH = necData.obtainExtraNearFieldH ();
        double power = necData.getPower (); // [W]
        double efficiency = necData.getEfficiency () / 100; // 0.xx
        if (necH == null)
        {
            return null;
        }
        return parseExtraNearField (model, necH, power * efficiency);
    }

/**
 * Create a NearFieldAngularPattern from the NEC nearfield data.
 * @param model  antenna model name
 * @param nearField  the NECNearField data
 * @param power  antenna power [W]
 * @return the near field pattern
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private NearFieldAngularPattern parseNearField (String model, NECNearField[] nearField, double power) throws ErrorAntennaData
    {
        NearFieldAngularPattern pat;
// create near field pattern
        try
        {
            pat = PatternFactory.createNearFieldFromNECNearField(
                nearField, power, 0, 0);
        }
        catch (ArithmeticException exc)
        {
            throw new ErrorAntennaData (model, "bad near field data in NEC file");
        }
        return pat;
    }

/**
 * Create a ExtraNearField from the NEC nearfield data.
 * @param model  antenna model name
 * @param nearField  the NECNearField data
 * @param power  antenna power [W]
 * @return the near field pattern
 * @throws ErrorAntennaData  on damaged near field data in NEC file
 */
    private ExtraNearField parseExtraNearField (String model, NECNearField nearField, double power) throws ErrorAntennaData
    {
        ExtraNearField exf;
// create extra near field pattern
        try
        {
            exf = PatternFactory.createExtraNearFieldFromNECNearField(nearField, power);
        }
        catch (ArithmeticException exc)
        {
            throw new ErrorAntennaData (model, "bad near field data in NEC file");
        }
        return exf;
    }

/**
 * Transfer a cable object from the GUI to the core representation.
 * @param c the cable object from the GUI
 * @return the new core cable object or null, if default cable is specified
 */
    private Cable getCableFromCable (com.pellaren.wasa.gui.Cable c)
    {
        // This is used only by cableAttenuation100m, so length and extra loss play no part. A
        // missing cable, model or table yields null.
        if (c == null)
        {
            return null;
        }
        CableModel cm = c.getModel ();
        if (cm == null)
        {
            return null;
        }
        TreeMap<Double, Double> ca = cm.getFreqAtt ();
        if (ca == null)
        {
            return null;
        }
        TreeMap<Double,Double> cableFreqAttenuations = new TreeMap<Double, Double> ();
        for (Map.Entry<Double, Double> e : ca.entrySet())
        {
            // Keys go from MHz to Hz and values are divided by 100, e.g. (145, 6.5) → (1.45E8,
            // 0.065).
            cableFreqAttenuations.put (e.getKey() * 1E6, e.getValue() / 100);
        }
//  create Cable object with length = 0 and no extra loss
        return new Cable (cableFreqAttenuations, 0.0, 0.0);
    }

/**
 * Transfer a cable object from the GUI to the core representation.
 * @param a  the antenna object from the GUI
 * @return the new cable object or null, if no cable is specified
 */
    private static Cable getCableFromAntenna (com.pellaren.wasa.gui.Antenna a)
    {
        com.pellaren.wasa.gui.Cable antennaCable = a.getCable ();
        if (antennaCable == null)
        {
            return null;
        }
        CableModel cm = antennaCable.getModel ();
        TreeMap<Double,Double> cableFreqAttenuations = new TreeMap<Double, Double> ();
        // Unlike getCableFromCable, a missing model or table does not yield null. The cable keeps
        // an empty attenuation table but still gets its length and extra attenuation.
        if (cm == null)
        {
            // use default cable: no attenuation at all frequencies
        }
        else
        {
            TreeMap<Double, Double> ca = cm.getFreqAtt ();
            if (ca == null)
            {
                // use default cable: no attenuation at all frequencies
            }
            else
            {
                for (Map.Entry<Double, Double> e : ca.entrySet())
                {
                    cableFreqAttenuations.put (e.getKey() * 1E6, e.getValue() / 100);
                }
            }
        }

        double extraAttenuation = antennaCable.getExtraAttenuation ();
        return new Cable (cableFreqAttenuations, antennaCable.getLength (), extraAttenuation);
    }

/**
 * Create a modulation object from the transmitter object.
 * @param transmitter the Transmitter object from the GUI model object
 * @return the modulation object or null
 */
    public static Modulation parseModulation (Transmitter transmitter)
    {
        TransmitScheme tscheme = transmitter.getTransmitScheme();
        // An unset scheme gives null, not ALL.
        if (tscheme == null)
        {
            return null;
        }
        Modulation modulation;
        switch (tscheme)
        {
            case AM:   modulation = Modulation.AM;   break;
            case FM:   modulation = Modulation.FM;   break;
            case SSB:  modulation = Modulation.SSB;  break;
            case TV:   modulation = Modulation.TV;   break;
            case CW:   modulation = Modulation.CW;   break;
            case GSM:  modulation = Modulation.GSM;  break;
            case DTX:  modulation = Modulation.DTX;  break;
            // Schemes without a counterpart in this switch map to ALL.
            default:   modulation = Modulation.ALL;  break;
        }
        return modulation;
    }

/**
 * Create the transmission cycle from the transmitter object.
 * @param transmitter the Transmitter object from the GUI model object
 * @return the firing factor or null
 */
    public static Double parseTxCycle (Transmitter transmitter)
    {
        if (transmitter.getTxCycle () == null)
        {
            return null;
        }
        // The cycle is counted in sixths, e.g. 3 → 0.5 and 6 → 1.0. intValue drops any fraction
        // before the division.
        return new Double (transmitter.getTxCycle ().intValue ()) / 6;  // displayed as resolution 1/6
    }

/**
 * Return the directivity computed from the side lobe data.
 */
    public static double gainFromSideLobeData (SideLobeData vData, SideLobeData hData)
    {
        FarFieldPattern pat = getFarFieldFromSideLobeData (vData, hData);
        return pat.directivity ();
    }

/**
 * Return the average modulation factor of the transmitter in the antenna object.
 * @param a  the antenna object from the GUI model object
 * @return the modulation factor or null
 */
    public Double factorFmodPers (com.pellaren.wasa.gui.Antenna a)
    {
        Transmitter t = a.getTransmitter ();
        if (t == null)
        {
            return null;
        }
        Modulation m = parseModulation (t);
        return CheckSafetyValues.modulationFactorAvg (m);
    }

/**
 * Return the firing factor of an antenna.
 */
    public Double factorFOper (com.pellaren.wasa.gui.Antenna a)
    {
        Transmitter t = a.getTransmitter ();
        if (t == null)
        {
            return null;
        }
        return parseTxCycle (t);
    }

/**
 * Return the peak modulation factor of the transmitter in the antenna object.
 * @param a  the antenna object from the GUI model object
 * @return the modulation factor or null
 */
    public Double factorFmodImpl (com.pellaren.wasa.gui.Antenna a)
    {
        Transmitter t = a.getTransmitter ();
        if (t == null)
        {
            return null;
        }
        Modulation m = parseModulation (t);
        return CheckSafetyValues.modulationFactorPeak (m);
    }

/**
 * Calculate the maximum power in the main beam of the antenna.
 * @param power  antenna power [W]
 * @param cableAtt  cable attenuation [dB]
 * @param gain  antenna gain in gain direction
 * @return the eirp [W]
 */
    public static double calcEIRP (double power, double cableAtt, double gain)
    {
        // Here the gain is linear and the cable loss is in dB. For example, 100 W, gain 10 and 3
        // dB give about 501 W.
        return power * gain * pow (10, -0.1 * cableAtt);
    }

/**
 * Calculate the maximum power in the main beam of the antenna.
 * @param a the antenna object from the GUI model object
 * @return the eirp
 */
    public static Double calcEIRP (com.pellaren.wasa.gui.Antenna a)
    {
        Double eirp = null;
        Double ca = cableAttenuation (a);
        if (ca == null)
        {
            ca = 0.0D;
        }
        Double power = a.getPower ();
        Double gain = a.getGain ();
        if (power != null && gain != null)
        {
            // Here the gain is in dBi and is combined with the cable loss in one exponent. For
            // example, 100 W, 10 dBi and 3 dB give about 501 W. A missing cable attenuation counts
            // as 0 dB; a missing power or gain gives null.
            eirp = power * pow (10, 0.1 * (gain - ca));
        }
        return eirp;
    }

/**
 * Calculate the maximum allowed electric field strength E in a given frequency
 * according to the occupational value 26. BImSchV.
 */
    public Double calcEmaxPers (double f)
    {
        double maxE;
        try
        {
            // The first table is preferred, and the second is only consulted where the first
            // defines no value. A null result means neither table covers f.
            try
            {
                maxE = SafetyValues26BImSchV.getE (f);
            }
            catch (ErrorNoSafetyValueDefined err)
            {
                maxE = SafetyValuesEG1999.getE (f);
            }
        }
        catch (ErrorNoSafetyValueDefined e)
        {
            return null;
        }
        return maxE;
    }

/**
 * Calculate the maximum allowed magnetic field strength H in a given frequency
 * according to the occupational value 26. BImSchV.
 */
    public Double calcHmaxPers (double f)
    {
        double maxH;
        try
        {
            // The fallback order is the same as in calcEmaxPers.
            try
            {
                maxH = SafetyValues26BImSchV.getH (f);
            }
            catch (ErrorNoSafetyValueDefined err)
            {
                maxH = SafetyValuesEG1999.getH (f);
            }
        }
        catch (ErrorNoSafetyValueDefined e)
        {
            return null;
        }
        return maxH;
    }

/**
 * Calculation the calculated far field distance under maximum conditions.
 * Calculation is based on EirpMax, S1, Safety value, antenna height and antenna gain.
 * @param dist  distance of the value
 */
    public Double estimateFarFieldDistance (com.pellaren.wasa.gui.Antenna a, double dist)
    {
        Transmitter t = a.getTransmitter ();
        if (t == null)
        {
            return null;
        }
// frequency
        Double f = a.getFrequency ();      // [MHz]
        if (f == null)
        {
            return null;
        }
        // Converts MHz to Hz for the safety tables and the boundary radius.
        f *= 1E6;
        Double gain = a.getGain();      // [dBi]
        if (gain == null)
        {
            return null;
        }
        // Converts dBi to a linear power ratio, e.g. 6 dBi → about 4.0.
        double g = pow (10, gain / 10); // linear gain
        
                                        // firing factor
        Double txCycle = parseTxCycle (t);
        if (txCycle == null)
        {
            return null;
        }
        Modulation m = parseModulation (t);
                                        // average modulation factor
        double cmod = CheckSafetyValues.modulationFactorAvg (m);

// safety values
        double maxE;    // [V/m]         E field occupational safety value
        double maxH;    // [A/m]         H field occupational safety value
        try
        {
            try
            {
                // E and H always come from the same table. If either lookup in the first table
                // fails, both are taken from the second. If that one has no value for f either,
                // the estimate is null. f is in Hz here.
                maxE = SafetyValues26BImSchV.getE (f);
                maxH = SafetyValues26BImSchV.getH (f);
            }
            catch (ErrorNoSafetyValueDefined err)
            {
                maxE = SafetyValuesEG1999.getE (f);
                maxH = SafetyValuesEG1999.getH (f);
            }
        }
        catch (ErrorNoSafetyValueDefined e)
        {
            return null;
        }

// guaranteed power that is still not hazardeous
        double pe = 4 * PI * dist * dist * maxE * maxE / Constants.ZF0;
        double ph = 4 * PI * dist * dist * maxH * maxH * Constants.ZF0;
        double p = min (pe, ph);

// cable factor
        double ca = 1.0;
        Double cable = cableAttenuation (a);
        if (cable != null)
        {
            // Converts the dB loss to a linear factor, e.g. 3 dB → about 0.50. Without a cable the
            // factor stays 1.
            ca = pow (10, -cable / 10);
        }
        System.out.println ("ca = " + ca);

// calculated field distance
        double h = a.getOrientation ().getHeight ();        // [m]
        // Example: h = 10 m and f = 100 MHz give rb = 2π·100·1E8 / 2.998E8 ≈ 210 m. f is already
        // in Hz at this point.
        double rb = 2 * PI * h * h / Constants.C0 * f;    // estimated boundary radius [m], speed of light [m/s]
        // A height of zero or below gives no estimate.
        if (h <= 0)
        {
            return null;
        }
        if (rb <= 0)
        {
            double rbLimit = 0;
        }
        double gf;      // correction factor for the influence of firing factor.
                        // In the close field, the far field distance is increased
                        // due to having to keep a bigger mean distance from the
                        // antenna.
                        // In the remote field, it has no influence on firing factor
        if (dist <= rb)
        { // close field
            gf = 2;
        }
        else
        { // remote field
            gf = 2 * rb / dist;    // computed at dist = safety value limit distance
        }
// correction for influence of ground on antenna, mirror antenna at ground
        double ta = dist / (2*h);
        if (ta < 1)
        { // interpolate only for small distances
            gf = 2 * (1 - ta) + gf * ta;
        }

        // gf and the factor 1.05 enter squared. A firing factor or modulation factor of zero makes
        // the denominator 0, which in double arithmetic yields Infinity rather than an exception.
        return p / (g * ca * cmod * txCycle * gf * gf * 1.05 * 1.05);
    }

/**
 * Obtain the E/H field type of model.
 * @param a the antenna object from the GUI model object
 * @return the type, e.g. Half Power Beam Width or NEC or null or ...
 */
    public String fieldType (com.pellaren.wasa.gui.Antenna a)
    {
        String field = null;
        NecData nec = a.getNecData ();
        if (nec != null)
        {
            field = "NEC";
            // The Boolean flag may be null, and only true adds the ground marker.
            if (nec.getGroundFlag () != null)
            {
                if (nec.getGroundFlag ())
                {
                    field += " (Gnd)";
                }
            }
        }
        else
        {
            if (a.getEPlaneSLD () != null || a.getHPlaneSLD () != null)
            {
                field = "Pattern";
            }
            else
            {
                if (a.getEPlaneHPBW () != null && a.getHPlaneHPBW () != null)
                {
                    field = "HPBW";
                }
                else
                {
                    // The result stays null when the antenna has no usable field data, which is
                    // the case buildAntenna rejects.
                    if (a.getGain () != null)
                    {
                        field = "Isotropic";
                    }
                }
            }
        }
        return field;
    }

/**
 * Obtain the cable attenuation for an antenna / feed line combination.
 * @param a the antenna object from the GUI model object
 * @return the cable attenuation or null
 */
    public static Double cableAttenuation (com.pellaren.wasa.gui.Antenna a)
    {
        if (a == null)
        {
            return null;
        }
        Cable c = getCableFromAntenna (a);
        Double f = a.getFrequency ();   // [MHz]
        if (c == null || f == null)
        {
            return null;
        }
        // The frequency is stored in MHz, while the cable expects Hz.
        return c.attenuation (f * 1E6);
    }

/**
 * Return the cable attenuation at a given (already selected) antenna and (not
 * yet selected) feed line.
 * @param a the antenna object from the GUI model object
 * @param c the cable object from the GUI model object
 * @return the cable attenuation or null
 */
    public Double cableAttenuation100m (com.pellaren.wasa.gui.Antenna a, com.pellaren.wasa.gui.Cable c)
    {
        if (a == null)
        {
            return null;
        }
        Double f = a.getFrequency ();   // [MHz]
        if (c == null || f == null)
        {
            return null;
        }
        Cable cable = getCableFromCable (c);
        if (cable == null)
        {
            return null;
        }
        // The frequency is converted from MHz to Hz, as in cableAttenuation.
        return cable.attenuation100m (f * 1E6);
    }

//########################################################################
//################# Actual interface between GUI and core: ###############
//########################################################################

/**
 * Make the calculation of immission values from the earlier loaded antenna models.
 * Runs in the background but may show a dialog box to indicate success or error.
 * Prepare antennas and start the calculation.
 * @param calcSetup  contains details for the calculation modes
 * @return  the thread that runs the calculation in background (if started successfully)
 * @throws ErrorInputAntenna  on invalid antenna parameters (missing or wrong data)
 * @throws ErrorAntennaData on damaged data that cannot be read in
 * @throws ErrorCalculation   if no antenna is active
 */
    public Calculate.CalcThread startCalc (CalcSetup calcSetup) throws
        ErrorInputAntenna, ErrorAntennaData, ErrorCalculation
    {
        Scenario scenario = prepareCalculation ();
        if (scenario == null)
        {
            return null;
        }
        // An empty list means no antenna was active, since buildScenario skips inactive ones.
        if (scenario.getAntennas().isEmpty ())
        {
            throw new ErrorCalculation
                (bundle.getString ("ResultDialog.GuiGlueException.NoActiveAntenna"));
        }
        Calculate calc = new Calculate (this, scenario);
        return calc.startCalculationThread (calcSetup);
    }

/**
 * Prepare the Scenario containing all antennas for a calculation.
 * Check that all antennas are defined correctly, create the list of antennas,
 * create Scenario object to prepare calculation.
 * @return  the scenario object ready for the calculation
 * @throws ErrorInputAntenna  on invalid antenna parameters (missing or wrong data)
 * @throws ErrorAntennaData on damaged data that cannot be read in
 */
    public Scenario prepareCalculation () throws ErrorInputAntenna, ErrorAntennaData
    {
        return buildScenario ();
    }

//#### interface to result dialog ####

/**
 * List results of a successfully completed calculation in ResultDialog.
 * Present the calculated immission values in a list or a colored model.
 * @param res  the Result object from the preceding calculation
 * @param calcSetup  contains details for the calculation modes
 */
    public void calcShowResult (Result res, CalcSetup calcSetup)
    {
        resultDialog.calcShowResult (res, calcSetup);
    }

/**
 * Let the GUI layer display the error and ask for correction.
 * @param err  the error signaling object containing an error message
 */
    public void calcShowError (WasaException err)
    {
        resultDialog.calcShowError (err);
    }

/**
 * Show a message in status line that calculation was interrupted.
 */
    public void calcInterrupted ()
    {
        resultDialog.calcInterrupted ();
    }

/**
 * To give feedback about calculation progress, update a progress bar.
 * @param progress from 0 to 1
 */
    public void calcProgress (double progress)
    {
        resultDialog.calcProgress (progress);
    }

//#### interface to main window ####

/**
 * Write given guard distance value into the guard distance entry in the antenna
 * menu of the antenna table.
 * @param col  column (antenna) number
 * @param type  "pers" = occupational safety, "impl" = public safety,
 *      "persimpl" = both values
 * @param dist  distance from antenna
 */
    public void setGuardDistance (int col, String type, double dist)
    {
        WasaData guiData = mainFrame.getData ();
        System.out.println ("set guard pers of Antenna " + col + " to " + dist);
        com.pellaren.wasa.gui.Antenna a = guiData.getAntennaList ().get (col);
        if (a != null)
        {
            // Matching is exact and case-sensitive, and type must not be null. An unknown type
            // changes nothing, but the data is still marked unsaved and the window refreshed. A
            // missing antenna skips both as well.
            if (type.equals ("pers"))
            {
                a.setGuardDistancePers (dist);
            }
            else if (type.equals ("impl"))
            {
                a.setGuardDistanceImpl (dist);
            }
            else if (type.equals ("persimpl"))
            {
                a.setGuardDistancePers (dist);
                a.setGuardDistanceImpl (dist);
            }
            mainFrame.setUnsavedChanges (true);
            mainFrame.refresh ();
        }
    }

/**
 * Get reference to GUI result dialog.
 * @return  result dialog
 */
    public ResultDialog getResultDialog ()
    {
        return resultDialog;
    }

/**
 * Get reference to GUI main frame.
 * @return  the GUI main frame
 */
    public MainFrame getMainFrame ()
    {
        return mainFrame;
    }
/**
 * Enumeration to determine what near field is calculated.
 */
    enum FieldType {ELECTRIC, MAGNETIC};
}
