/*
 * Holds the output of one simulation run: the scenario it came from, a computed 2D grid with its
 * field type, and the antenna positions. The field type stored with the grid drives the label
 * methods, and calcGuardDistance combines the scenario's power center with the grid geometry.
 */
package com.pellaren.wasa.core;

import com.pellaren.wasa.core.Calculate.AntPosInfo;
import com.pellaren.wasa.core.Calculate.FieldType;

import java.util.ArrayList;

/**
 * Simulation results.
 * This class stores the simulation results and other data necessary
 * for output. It keeps a reference to the scenario, because the scenario
 * data is needed for plots and printing.
 */
public class Result {

    private Scenario scenario;
    private Grid2DMatrix field;
    private FieldType fieldType;
    private ArrayList<AntPosInfo> antennaPos;

    public Result(Scenario sc) {
        scenario = sc;
    }

    public Scenario getScenario() { return scenario; }
    public FieldType getFieldType() { return fieldType; }
    public Grid2DMatrix getField() { return field; }
    /**
     * The grid and its type are stored together. unit, isBoolean and title switch on the type, so
     * setField must run before them, because switching on a null type throws NullPointerException.
     */
    public void setField(Grid2DMatrix field, FieldType ft) {
        this.field = field;
        fieldType = ft;
    }

    public ArrayList<AntPosInfo> getAntennaPos() { return antennaPos; }
    public void setAntennaPos(ArrayList<AntPosInfo> antennaPos) { this.antennaPos = antennaPos; }

    public String unit() {
        switch (fieldType) {
            case EFIELD:
                return "V/m";
            case HFIELD:
                return "A/m";
            default:
                return "";
        }
    }

    /**
     * Only the E- and H-field types give false. The guard types, and any other value, are treated
     * as yes/no maps.
     */
    public boolean isBoolean() {
        switch (fieldType) {
            case EFIELD:
                return false;
            case HFIELD:
                return false;
            default:
                return true;
        }
    }

    public String title() {
        switch (fieldType) {
            case EFIELD:
                return "Result.EField.title";
            case HFIELD:
                return "Result.HField.title";
            case GUARDPERS:
                return "Result.GuardPers.title";
            case GUARDIMPL:
                return "Result.GuardImpl.title";
            case GUARDPERSIMPL:
                return "Result.GuardPersImpl.title";
            default:
                return "";
        }
    }

    /**
     * Returns -1 for non-guard types. Otherwise the power center is turned into the grid's own 2D
     * coordinates by projecting its offset from the base point onto the x and y directions. For
     * example, base (0,0,0), directions (1,0,0) and (0,1,0) and center (3,4,5) give (3,4).
     */
    public double calcGuardDistance() {
        if ( fieldType != FieldType.GUARDPERS && fieldType != FieldType.GUARDIMPL &&
                fieldType != FieldType.GUARDPERSIMPL ) {
             return -1;
        }

        scenario.calcPowerCenter();
        Vector3D pos = scenario.calcPowerCenter();
        pos.sub(field.getBasePoint());
        double x = Vector3D.dot(pos, field.getxDirection());
        double y = Vector3D.dot(pos, field.getyDirection());

        return field.guardRadius(new Vector2D(x, y), 0.5);
    }
}
