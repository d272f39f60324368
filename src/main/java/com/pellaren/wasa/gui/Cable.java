/*
 * Describes one cable run by model name, length and extra attenuation, and computes its loss at a
 * set frequency. The per-100 m attenuation comes from the CableModel looked up by name in the
 * CableModelList singleton. A missing model, length or per-100 m value makes the computed
 * attenuations null instead of throwing.
 */
package com.pellaren.wasa.gui;

public class Cable 
{
    private String modelName;
    private Double length;
    /**
     * Defaults to 0.0, so getTotalAttenuation adds nothing unless it is set.
     */
    private Double extraAttenuation = 0.0;
    private Double frequency;

    /**
     * Frequency is not compared, so two runs that differ only in frequency are equal.
     */
    public boolean equals(Cable c)
    {
        boolean b = (c != null && 
            ( modelName == c.modelName || (modelName != null && modelName.equals(c.modelName))) && 
            Util.compare(length, c.length) && 
            Util.compare(extraAttenuation, c.extraAttenuation)
            );
            System.out.println(this + " equals " + c + "? " + b);
        return b;
    }

    public String getModelName()
    {
        return modelName;
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    public Double getAttenuationPer100m(Double f)
    {
        CableModel cm = this.getModel();
        return cm == null ? null : cm.getFrequencyAttenuation(f);
    }

    public Double getAttenuationPer100m()
    {
        return this.getAttenuationPer100m(this.frequency);
    }

    public Double getLength()
    {
        return length;
    }

    public void setLength(Double length)
    {
        this.length = length;
    }

    public Double getExtraAttenuation()
    {
        return extraAttenuation;
    }

    public void setExtraAttenuation(Double att)
    {
        this.extraAttenuation = att;
    }

    public Double getFrequency()
    {
        return frequency;
    }

    public void setFrequency(Double frequency)
    {
        this.frequency = frequency;
    }

    // get attenuation of cable without extra attenuation
    public Double getCableAttenuation()
    {
        Double attenuationPer100m = this.getAttenuationPer100m(this.frequency);
        // Scales the per-100 m value by length: 25 m at 8.0 per 100 m gives 25 * 8.0 / 100 = 2.0.
        // getTotalAttenuation then adds the extra attenuation, for example 0.5 for a total of 2.5.
        return attenuationPer100m == null || this.length == null ? null : this.length * attenuationPer100m/100.0;
    }

    public Double getTotalAttenuation()
    {
        Double cableAttenuation = this.getCableAttenuation();
        return cableAttenuation == null ? null : cableAttenuation + this.extraAttenuation;
    }


    public Cable(){}

    /**
     * Copies model, length and extra attenuation but not frequency, which stays null in the copy
     * until setFrequency is called.
     */
    public Cable(Cable c)
    {
        if(c != null)
        {
            this.modelName = c.getModelName();
            this.length = c.getLength();
            this.extraAttenuation = c.getExtraAttenuation();
        }
    }

    @Override
    public String toString()
    {
        return "cable " + this.getModelName() + " length " + this.getLength() + "m";
    }


    // get cable model for this cable
    public CableModel getModel()
    {
        return CableModelList.getInstance().getCableModel(this.modelName);
    }

    // check cable data for completeness
    public boolean isComplete()
    {
        return this.modelName != null && this.length != null && this.extraAttenuation != null;
    }

    /**
     * Absent fields are skipped, and the model's own digest is appended, so a change in the model
     * data also changes this digest; frequency is not included.
     */
    public String getCableDigest()
    {
        Digest digest = new Digest();
        digest.addString("CABLEDATA");
        if(modelName != null)
            digest.addString(modelName);
        if(length != null)
            digest.addDouble(length);
        if(extraAttenuation != null)
            digest.addDouble(extraAttenuation);
        CableModel cm = this.getModel();
        if(cm != null)
            digest.addString(cm.getCableModelDigest());
        digest.close();
        return Digest.digestToString(digest.digest());
    }
    public void setCableDigest(String d)
    {
    }


}
