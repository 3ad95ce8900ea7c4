/*
 * Describes a unit by name and type and converts a number through up to four coefficient groups.
 * Each group evaluates to (A + B) / (C + D), with any null term replaced by the input. convert
 * combines the groups as g1 * g2 + g3 * g4. All groups start null, so group1 must be set through
 * its setter before conversion changes anything.
 */
package no.fenreza.findit.common.device.unit;

public class UnitDescription
{
    String name = "";
    String type = "";


    /**
     * Optional groups. A null group1 disables conversion, a null group2 or group4 counts as 1, and
     * a null group3 drops the g3 * g4 term.
     */
    ConverterGroup group1;
    ConverterGroup group2;
    ConverterGroup group3;
    ConverterGroup group4;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ConverterGroup getGroup1() {
        return group1;
    }

    public void setGroup1(ConverterGroup group1) {
        this.group1 = group1;
    }

    public ConverterGroup getGroup2() {
        return group2;
    }

    public void setGroup2(ConverterGroup group2) {
        this.group2 = group2;
    }

    public ConverterGroup getGroup3() {
        return group3;
    }

    public void setGroup3(ConverterGroup group3) {
        this.group3 = group3;
    }

    public ConverterGroup getGroup4() {
        return group4;
    }

    public void setGroup4(ConverterGroup group4) {
        this.group4 = group4;
    }

    // Computes (A + B) / (C + D); a null term is replaced by the input value.
    private static double calculateGroup(ConverterGroup group,double from)
    {
        Double first  = group.A;
        Double second = group.B;
        Double third  = group.C;
        Double fourth = group.D;

        // A null term stands for the input. With A = null, B = 32, C = 1.8 and D = 0, an input of
        // 50 gives (50 + 32) / 1.8 ≈ 45.56.
        if(first  == null) first  = from;
        if(second == null) second = from;
        if(third  == null) third  = from;
        if(fourth == null) fourth = from;

        return (first+second)/(third+fourth);
    }

    public double convert(double from)
    {

        // Without group1 the input is returned unchanged, whatever the other groups hold.
        if(group1 != null) {
            Double g1 = calculateGroup(group1, from);
            // Neutral multiplier used when group2 is absent.
            Double g2 = 1.0d;
            if (group2 != null) g2 = calculateGroup(group2,from);
            Double g34 = 0.0d;
            if(group3 != null) {
                Double g3 = calculateGroup(group3, from);
                Double g4 = 1.0d;
                if(group4 != null) g4 = calculateGroup(group4,from);
                g34 =g3*g4;
            }
            // With group1 (0 + 0) / (2 + 0) using null A, so (x + 0) / 2, and group3 (10 + 0) / (1
            // + 0), input 6 gives 6 / 2 * 1 + 10 * 1 = 13.
            return g1*g2+g34;
        }
        return from;
    }
}
