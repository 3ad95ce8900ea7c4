/*
 * Abstract holder of three doubles whose meaning each subclass assigns through the protected
 * accessors. The two-argument constructor sets the third value to 0.
 */
package no.fenreza.lib.mapping.refsys;

public abstract class Coordinates {
	private double c1;
	private double c2;
	private double c3;
	public Coordinates(double c1, double c2, double c3) {
		this.c1 = c1;
		this.c2 = c2;
		this.c3 = c3;
	}
	public Coordinates(double c1, double c2) {
		this(c1, c2, 0);
	}
	public void setCoordinates(double c1, double c2, double c3) {
		this.c1 = c1;
		this.c2 = c2;
		this.c3 = c3;
	}
	/**
	 * Leaves c3 unchanged, so a height set earlier survives a 2D update.
	 */
	public void setCoordinates(double c1, double c2) {
		this.c1 = c1;
		this.c2 = c2;
	}

	protected void setC1(double value) {
		this.c1 = value;
	}

	protected void setC2(double value) {
		this.c2 = value;
	}
	protected void setC3(double value) {
		this.c3 = value;
	}

	protected double getC1() {
		return c1;
	}
	protected double getC2() {
		return c2;
	}
	protected double getC3() {
		return c3;
	}
}
