/*
 * Holds the two parts DeviceInfo.getSimInfo splits from the operator string; "24801" gives mcc
 * "248" and mnc "01", and both are empty without an operator.
 */
package mp.lib.model;

/**
 * The SIM operator's mobile country code and mobile network code.
 */
public final class SimInfo
{
    private String mcc;
    private String mnc;

    public SimInfo(String mcc, String mnc)
    {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public final String getMcc()
    {
        return this.mcc;
    }

    public final String getMnc()
    {
        return this.mnc;
    }
}
