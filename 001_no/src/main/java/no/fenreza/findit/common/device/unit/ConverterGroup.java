/*
 * Four coefficients whose defaults make (A + B) / (C + D) evaluate to 0.
 */
package no.fenreza.findit.common.device.unit;

public class ConverterGroup
{
    public Double A = 0.0d;
    public Double B = 0.0d;
    public Double C = 1.0d;
    public Double D = 0.0d;
}
