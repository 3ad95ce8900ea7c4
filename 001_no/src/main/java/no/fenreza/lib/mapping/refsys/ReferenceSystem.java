/*
 * Base class for reference systems: an EPSG number, a name, a coordinate system, a type and an
 * optional source system. Subclasses set the type and source through the protected setters. Until
 * setType is called the type stays NOT_DEFINED, and CoordinateFactory branches on this type.
 */
package no.fenreza.lib.mapping.refsys;

public abstract class ReferenceSystem {

	public static final int NOT_DEFINED = -1;
    public static final int GEOGRAPHIC = 0;
    public static final int PROJECTED = 1;
    public static final int NORTHERN = 0;
    public static final int SOUTHERN = 1;

    private int type = NOT_DEFINED;
    private int referenceSystemNumber;
    private String name;
    private CoordinateSystem coordinateSystem;
    private ReferenceSystem sourceCRS = null;
    
    protected ReferenceSystem(int epsgCode, String name, CoordinateSystem coordinateSystem) {
    	this.referenceSystemNumber = epsgCode;
    	this.name = name;
    	this.coordinateSystem = coordinateSystem;
    }
    /**
     * Leaves the number at 0 and the name and coordinate system null.
     */
    protected ReferenceSystem() {
    }
    public String getEpsgCodeString() {
    	return "EPSG:" + referenceSystemNumber;
    }
    public int getReferenceSystemNumber() {
    	return referenceSystemNumber;
    }
    public String getName() {
    	return name;
    }
    public CoordinateSystem getCoordinateSystem() {
    	return coordinateSystem;
    }
    /**
     * Null unless a subclass set it; CoordinateFactory takes it as the geographic base of a
     * projected system.
     */
    public ReferenceSystem getSourceCRS() {
    	return sourceCRS;
    }
    protected void setSourceCRS(ReferenceSystem sourceCRS) {
    	this.sourceCRS = sourceCRS;
    }
    protected int getType() {
    	return type;
    }
    protected void setType(int type) {
    	this.type = type;
    }
    public String toString() {
    	return "CRS: " + getName();
    }
}
