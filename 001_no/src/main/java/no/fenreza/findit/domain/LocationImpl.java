/*
 * JPA entity for a zone that is either a polygon or a circle around its position. setPoints turns
 * a list of positions into a WKT polygon, a latitude/longitude bounding box and a projection
 * choice. The polygon is stored either as UTM easting/northing, with the UTM projection picked by
 * a base point, or as raw WGS84 longitude/latitude when the outline is large. getPoints and
 * getInteriorPoint decode the WKT with the same projection and base point. atLocation combines an
 * optional floor filter, a bounding-box reject and polygon containment, or uses a distance check
 * for circles.
 */
package no.fenreza.findit.domain;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import no.fenreza.findit.util.Circle;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.TrackingUtilities;
import no.fenreza.lib.mapping.refsys.GeographicCoordinates;
import no.fenreza.lib.mapping.refsys.ProjectedCoordinates;
import no.fenreza.lib.mapping.refsys.ReferenceSystems;
import no.fenreza.lib.mapping.refsys.UTMProjection;
import no.fenreza.security.Address;
import no.fenreza.security.jpa.BaseAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
public class LocationImpl extends PositionProviderImpl implements Location, Serializable {
	protected static final Logger LOG = LoggerFactory.getLogger(LocationImpl.class);


	private static final long serialVersionUID = 8275475435634934102L;

	    private Customer owner;

	    /**
	     * Circle radius, compared against TrackingUtilities.getDistance from the zone's position;
	     * atLocation and calculateArea ignore it while polygonal is true.
	     */
	    private Double radius;

	    /**
	     * Selects the polygon test (true) or the radius test (false); setPoints and the full
	     * constructor both set it to true.
	     */
	    private boolean polygonal = false;

	    private boolean deleted = false;

	    /**
	     * When true, atLocation also requires the position's floor to be one of the active levels.
	     */
	    private boolean singleLevel = false;
	    /**
	     * Level ids serialized by ListToStringUtil; getActiveLevels and setActiveLevels convert to
	     * and from List<Long>.
	     */
	    private String activeLevelsString = "";

    	/**
    	 * WKT polygon whose x/y are easting/northing or longitude/latitude, depending on
    	 * geometryStringProjection.
    	 */
    	private String geometryString;
    	private LocationType type;

    	private LocationProjectionType geometryStringProjection;
		/**
		 * UTM base point, set by setPoints to the first position; readers fall back to the zone's
		 * own position when either value is null.
		 */
		private Double utmBaseLatitude;
		private Double utmBaseLongitude;

    	/**
    	 * Bounding box in degrees, recomputed by setPoints; atLocation uses it to reject a
    	 * position before parsing any WKT.
    	 */
    	private Double maxLatitude = null;
    	private Double minLatitude = null;
    	private Double maxLongitude = null;
    	private Double minLongitude = null;

        private ShareLevel shareLevel = ShareLevel.DEFAULT;

		private Address poi;

		/**
		 * When non-null, getCustomerId returns this instead of the owner's id.
		 */
		private Long customerId;

    	public LocationImpl() {
    	}

    	/**
    	 * Builds a polygonal zone from stored values: radius is forced to 0 and polygonal to true
    	 * whatever the caller holds, so the shape comes only from geometryString and the bounds
    	 * passed in.
    	 */
    	public LocationImpl(Long id, Position position, boolean deleted, boolean singleLevel, String activeLevelsString,
				String geometryString, LocationProjectionType geometryStringProjection, Double utmBaseLatitude,
				Double utmBaseLongitude, Double maxLatitude, Double minLatitude, Double maxLongitude,
				Double minLongitude, Long customerId) {
    		this();

    		this.setPosition(position);
			this.id = id;

			this.deleted = deleted;
			this.radius = 0.0;
			this.polygonal = true;
			this.singleLevel = singleLevel;
			this.activeLevelsString = activeLevelsString;

			this.geometryString = geometryString;
			this.geometryStringProjection = geometryStringProjection;

			this.utmBaseLatitude = utmBaseLatitude;
			this.utmBaseLongitude = utmBaseLongitude;

			this.maxLatitude = maxLatitude;

			this.minLatitude = minLatitude;
			this.maxLongitude = maxLongitude;
			this.minLongitude = minLongitude;

			this.customerId = customerId;
		}

	@Enumerated(EnumType.STRING)
	public ShareLevel getShareLevel() {
		// A null share level, for example from a null column, reads as DEFAULT.
		return shareLevel != null? shareLevel : ShareLevel.DEFAULT;
	}

	public void setShareLevel(ShareLevel shareLevel) {
		this.shareLevel = shareLevel;
	}

	@Enumerated(EnumType.STRING)
	public LocationProjectionType getGeometryStringProjection() {
		return geometryStringProjection;
	}

	public void setGeometryStringProjection(LocationProjectionType geometryStringProjection) {
		this.geometryStringProjection = geometryStringProjection;
	}

	@Override
	@Column(columnDefinition = "TEXT")
		public String getGeometryString() {
			return geometryString;
		}

		public void setGeometryString(String geometryString) {
			this.geometryString = geometryString;
		}

	@Column(columnDefinition = "TEXT")
	public String getActiveLevelsString() {
		return activeLevelsString;
	}

	public void setActiveLevelsString(String activeLevelsString) {
		this.activeLevelsString = activeLevelsString;
	}

	@Override
	@Transient
	public List<Long> getActiveLevels() {
		// Entries that are null or not parseable as long are dropped silently, so a stored list
		// "3", "x", "5" yields [3, 5].
		List<Long> levels = new ArrayList<Long>();
		List<String> levelsString = ListToStringUtil.deserialize(getActiveLevelsString());
		for(String activeLevel : levelsString) {
			try {
				if(activeLevel != null) { levels.add(Long.parseLong(activeLevel)); }
			} catch (NumberFormatException e) {
				//Ignore if it could not be parsed to a long.
			}
		}
		return levels;
	}

	@Transient
	public void setActiveLevels(List<Long> activeLevels) {
		List<String> levels = new ArrayList<String>();
		for(Long activeLevel : activeLevels) {
			// Null ids are skipped, so they never reach the serialized string.
			if(activeLevel != null) { levels.add(String.valueOf(activeLevel));}
		}
		setActiveLevelsString(ListToStringUtil.serialize(levels));
	}

	@Override
	@JoinColumn(name="locationType")
	@ManyToOne(targetEntity=LocationTypeImpl.class)
	public LocationType getType() {
		return type;
	}

	public void setType(LocationType type) {
		this.type = type;
	}

	@Override
	@Transient
	public String getTypeCode() {
		// Constant code, independent of the type field.
		return "zone";
	}

		@Override
	public Double getMaxLatitude() {
		return maxLatitude;
	}

	public void setMaxLatitude(Double maxLatitude) {
		this.maxLatitude = maxLatitude;
	}

		@Override
	public Double getMinLatitude() {
		return minLatitude;
	}

	public void setMinLatitude(Double minLatitude) {
		this.minLatitude = minLatitude;
	}

		@Override
	public Double getMaxLongitude() {
		return maxLongitude;
	}

	public void setMaxLongitude(Double maxLongitude) {
		this.maxLongitude = maxLongitude;
	}

		@Override
	public Double getMinLongitude() {
		return minLongitude;
	}

	public void setMinLongitude(Double minLongitude) {
		this.minLongitude = minLongitude;
	}

		@Override
	public boolean getPolygonal() {
		return polygonal;
	}

	public void setPolygonal(boolean polygonal) {
		this.polygonal = polygonal;
	}

		@Override
	public boolean getSingleLevel() {
		return singleLevel;
	}

	public void setSingleLevel(boolean singleLevel) {
		this.singleLevel = singleLevel;
	}

		@Transient
	public Position getInteriorPoint() throws Exception {

			Position p = new PositionImpl();

				WKTReader reader = new WKTReader();
				Geometry geo = null;
				try {
					// A WKT parse error propagates to the caller.
					geo = reader.read(this.getGeometryString());
				} catch (Exception e) {
					throw e;
				}

				// JTS picks a point that lies inside the geometry, which for a concave polygon can
				// differ from its centroid.
				Point point = geo.getInteriorPoint();
				double[] latlon = new double[2];

				// WKT stores x as longitude and y as latitude, so they are swapped into
				// latlon[latitude, longitude].
				if(this.geometryStringProjection == LocationProjectionType.WGS84) { // If WGS84 no UTM conversion needed.
					latlon[0] = point.getY();
					latlon[1] = point.getX();
				} else {   // If UTM projection, need to convert.

					// The stored UTM base takes priority over the zone position; it must be the
					// base setPoints used, otherwise the easting/northing would be decoded in
					// another projection.
					Double baseLatitude = this.getPosition().getLatitude();
					Double baseLongitude = this.getPosition().getLongitude();
					if(this.utmBaseLatitude != null && this.utmBaseLongitude != null) {
						baseLatitude = this.utmBaseLatitude;
						baseLongitude = this.utmBaseLongitude;
					}

					latlon = getUTMAsLatLon(point.getX(), point.getY(), baseLatitude, baseLongitude);
				}
				p.setLatitude(latlon[0]);
				p.setLongitude(latlon[1]);

				return p;
				}

		/**
		 * Converts easting x and northing y back to [latitude, longitude]; lat and lon only choose
		 * the UTM projection.
		 */
		public static double[] getUTMAsLatLon(double x, double y, double lat, double lon) {
			double[] latlon = new double[2];

			UTMProjection projection = UTMProjection.getInstance(lat, lon);
				ProjectedCoordinates pc = new ProjectedCoordinates(x, y, projection);
				GeographicCoordinates gc = projection.convertToGeographic(pc);

				latlon[0] = gc.getLatitude();
				latlon[1] = gc.getLongitude();

			return latlon;
		}

		@Override
	    @Transient
		public List<Position> getPoints() throws Exception {

			List<Position> points = new ArrayList<Position>();
			// An empty list is returned when either the position or the geometry is missing, even
			// for WGS84 geometries, which do not need the position.
			if (this.getPosition() == null || this.geometryString == null){
				return points;
			}


			WKTReader reader = new WKTReader();
			Geometry geo = null;
			try {
				geo = reader.read(this.geometryString);
			} catch (Exception e) {
				throw e;
			}

			// For a polygon the ring repeats its first coordinate at the end, so a triangle yields
			// four positions.
			Coordinate[] coords = geo.getCoordinates();

			Double baseLatitude = this.getPosition().getLatitude();
			Double baseLongitude = this.getPosition().getLongitude();
			if(this.utmBaseLatitude != null && this.utmBaseLongitude != null) {
				baseLatitude = this.utmBaseLatitude;
				baseLongitude = this.utmBaseLongitude;
			}

			if(this.geometryStringProjection == LocationProjectionType.WGS84) { // If WGS84 no UTM conversion needed.
				for (Coordinate c : coords) {
					PositionImpl p = new PositionImpl();
					p.setLatitude(c.y);
					p.setLongitude(c.x);
					points.add(p);
				}
			} else {
				// One projection serves all coordinates, since they were all encoded with the same
				// base.
				UTMProjection projection = UTMProjection.getInstance(baseLatitude, baseLongitude);
				for (Coordinate c : coords) {
					ProjectedCoordinates pc = new ProjectedCoordinates(c.x, c.y, projection);
					GeographicCoordinates gc = projection.convertToGeographic(pc);

					PositionImpl p = new PositionImpl();
					p.setLatitude(gc.getLatitude());
					p.setLongitude(gc.getLongitude());
					points.add(p);
				}
			}
			return points;
		}

		/**
		 *  Sets points for zone. Needs at least 3 points to configure zone. Converts coordinates from WGS84 to UTM
		 *  for storing in geometry string. If the calculated size of zone is larger than 10, store geometry string
		 *  in WGS84 instead (outside "UTM zone").
		 *
		 * @param positions List of Positions that makes up a polygon.
		 */
		@Transient
		public void setPoints(List<Position> positions) {
			// Perimeter measured in degrees as straight lines on latitude/longitude; a square with
			// 3-degree sides gives 12, which exceeds 10 and selects WGS84.
			double sizeOfPolygon = 0;
			// With fewer than three positions, nothing is changed: bounds, projection and geometry
			// keep their previous values.
			if(positions == null || positions.size() < 3) {
				LOG.error("Cannot set zone points, position list either null or < 3: " + (positions == null? "null" : positions.size()));
				return;
			}

			// Cleared so the bounds come only from the new positions.
			maxLatitude = null;
			minLatitude = null;
			maxLongitude = null;
			minLongitude = null;

			for(int i = 0; i < positions.size(); i++){
				// (i + 1) % size wraps the last position to the first, so the closing edge is
				// included; i % size is just i.
				sizeOfPolygon += Math.sqrt(Math.pow((positions.get((i + 1) % positions.size()).getLatitude() - positions.get(i % positions.size()).getLatitude()), 2) +
						Math.pow((positions.get((i + 1) % positions.size()).getLongitude() - positions.get(i % positions.size()).getLongitude()), 2));

				if(maxLatitude == null || positions.get(i).getLatitude() > maxLatitude) { maxLatitude = positions.get(i).getLatitude(); }
				if(minLatitude == null || positions.get(i).getLatitude() < minLatitude) { minLatitude = positions.get(i).getLatitude(); }

				if(maxLongitude == null || positions.get(i).getLongitude() > maxLongitude) { maxLongitude = positions.get(i).getLongitude(); }
				if(minLongitude == null || positions.get(i).getLongitude() < minLongitude) { minLongitude = positions.get(i).getLongitude(); }
			}

			// One extra slot for the closing coordinate, because a JTS LinearRing must end where
			// it starts.
			Coordinate [] coordinates = new Coordinate[positions.size()+1];

			if(sizeOfPolygon > 10d) { // Will not use UTM projection for storing geometry string
				// Any previous UTM base values are left in place, but the WGS84 read and
				// containment paths do not use them.
				geometryStringProjection = LocationProjectionType.WGS84;

				for(int i = 0; i < positions.size(); i++) {
					coordinates[i] = new Coordinate(positions.get(i).getLongitude(), positions.get(i).getLatitude());
				}
			} else {
				geometryStringProjection = LocationProjectionType.UTM;

		    	// The first position becomes the base, so reads and atLocation reuse the same UTM
		    	// projection.
		    	utmBaseLatitude = positions.get(0).getLatitude();
		    	utmBaseLongitude = positions.get(0).getLongitude();

				UTMProjection projection = UTMProjection.getInstance(utmBaseLatitude, utmBaseLongitude);

				for(int i = 0; i < positions.size(); i++) {
					GeographicCoordinates gc = new GeographicCoordinates(positions.get(i).getLatitude(), positions.get(i).getLongitude());
					ProjectedCoordinates pc = projection.convertToProjected(gc);
					coordinates[i] = new Coordinate(pc.getEasting(), pc.getNorthing());
				}
			}
			coordinates[coordinates.length -1] = coordinates[0];

			// toText writes no SRID, so only the coordinates end up in geometryString.
			GeometryFactory f = new GeometryFactory(new PrecisionModel(), ReferenceSystems.WGS84_GEOGRAPHICAL);
			Geometry geo = f.createPolygon(f.createLinearRing(coordinates), null);

			geometryString = geo.toText();
			polygonal = true;
		}


		 @Override
	    public Double getRadius() {
	        return radius;
	    }

	    @Override
	    public void setRadius(Double radius) {
	        this.radius = radius;
	    }

	    /**
	     * @return the utmBaseLatitude
	     */
	    @Override
	    public Double getUtmBaseLatitude() {
			return utmBaseLatitude;
		}

		/**
		 * @param utmBaseLatitude the utmBaseLatitude to set
		 */
		public void setUtmBaseLatitude(Double utmBaseLatitude) {
			this.utmBaseLatitude = utmBaseLatitude;
		}

		/**
		 * @return the utmBaseLongitude
		 */
		@Override
		public Double getUtmBaseLongitude() {
			return utmBaseLongitude;
		}

		/**
		 * @param utmBaseLongitude the utmBaseLongitude to set
		 */
		public void setUtmBaseLongitude(Double utmBaseLongitude) {
			this.utmBaseLongitude = utmBaseLongitude;
		}


		 @Override
	    @ManyToOne(targetEntity=CustomerImpl.class)
	    public Customer getOwner() {
	        return owner;
	    }

	    @Override
	    public void setOwner(Customer owner) {
	        this.owner = owner;
	    }

	    @Override
	    @Column(nullable=false)
	    public boolean isDeleted() {
	        return deleted;
	    }

	    public void setDeleted(boolean deleted) {
	        this.deleted = deleted;
	    }

	    @Override
	    public boolean equals(final Object obj) {
	        // Identity is the id alone: an unsaved instance (null id) equals only itself,
	        // and all of them hash to 0.
	        if (obj instanceof LocationImpl) {
	            final LocationImpl other = (LocationImpl) obj;
	            if (id==null) return this == other;
	            return id.equals(other.getId());
	        } else {
	            return false;
	        }
	    }

	    @Override
	    public int hashCode() {
	        if (id==null) return 0;
	        return id.hashCode();
	    }

	    /**
		 * Assess whether a position is at this location. For single level zones the floor of the position
		 * must be one of the active levels.
		 *
		 * @param position position to check
		 * @return true if at this location.
		 */
		@Override
		@Transient
		public boolean atLocation(Position position) {

            if(position == null) {
                return false;
            }
			Double lat = position.getLatitude();
			Double lng = position.getLongitude();
			if(lat == null || lng == null) { return false; }
			// A position without a floor never lies in a single-level zone.
			if(singleLevel) {
				List<Long> activeFloors = getActiveLevels();
				if(position.getFloor() == null || !activeFloors.contains(position.getFloor())) { return false; }
			}

			if(polygonal) {

				// Bounding-box reject in degrees, done before the WKT is parsed.
				if(lat < minLatitude || lat > maxLatitude ||
					lng < minLongitude || lng > maxLongitude) { return false; }

				WKTReader reader = new WKTReader();
				Geometry geo = null;
				try {
					geo = reader.read(this.geometryString);
				} catch (Exception e) {
					// Unparseable geometry counts as outside.
					e.printStackTrace();
					return false;
				}

				Geometry g = null;

				if(geometryStringProjection == LocationProjectionType.WGS84) { // WGS84 projection used by geometry string
					// A circle of radius 0.0000001 around (longitude, latitude) makes contains
					// behave as a point-in-polygon test in degrees.
					g = Circle.createCircle(lng, lat, 0.0000001d);
				} else { // UTM projection used by geometry string
					Double accuracy = position.getAccuracy();
					// The circle radius is the position accuracy in projected units; a missing or
					// non-positive accuracy becomes 0.01.
					if(accuracy == null || accuracy <= 0d) { accuracy = 0.01d;} // Set minimum accuracy.

					// Without a stored base, the zone's own position picks the projection, as when reading points.
					Double baseLatitude = this.getPosition() != null ? this.getPosition().getLatitude() : lat;
			    	Double baseLongitude = this.getPosition() != null ? this.getPosition().getLongitude() : lng;
			    	if(this.utmBaseLatitude != null && this.utmBaseLongitude != null) {
			    		baseLatitude = this.utmBaseLatitude;
			    		baseLongitude = this.utmBaseLongitude;
			    	}
					GeographicCoordinates gc = new GeographicCoordinates(lat, lng);
					UTMProjection projection = UTMProjection.getInstance(baseLatitude, baseLongitude);
					ProjectedCoordinates pc = projection.convertToProjected(gc);

					g = Circle.createCircle(pc.getEasting(), pc.getNorthing(), accuracy);
				}

				// contains needs the whole circle inside, so with accuracy 20 a point 10 units
				// inside the edge counts as outside.
				return geo.contains(g);
			} else {
				// A circle zone without a position or radius matches nothing.
				if(this.getPosition() == null || radius == null) { return false; }
				Double distanceToPosition = TrackingUtilities.getDistance(this.getPosition(), position);
				// The bounds are inclusive: a distance equal to the radius is inside, and a
				// negative distance is outside.
				return (distanceToPosition >= 0 && distanceToPosition <= this.getRadius());
			}
        }

		@Override
		@Transient
		public boolean atLocation(PositionProvider positionProvider) {

            if(positionProvider == null) {
                return false;
            }
            // A provider without a position is outside.
            Position position = positionProvider.getPosition();
            if(position == null) {
                return false;
            }
            return atLocation(position);
        }

		@Override
		public double calculateArea() {
			if(polygonal) {
				WKTReader reader = new WKTReader();
				Geometry geo = null;
				try {
					geo = reader.read(this.geometryString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// WGS84 polygons and unparseable geometry return Double.MAX_VALUE instead of an
				// area in squared degrees; UTM areas are in squared projected units.
				if(geo == null || this.geometryStringProjection != LocationProjectionType.UTM) { return Double.MAX_VALUE; }
				return geo.getArea();
			} else if(this.getPosition() != null && radius != null) {
				// A circle's area is πr², so radius 10 gives about 314.16.
				return Math.PI*Math.pow(radius, 2d);
			}
			return 0d;
		}

		@Override
		public double calculateCircumference() {
			if(polygonal){
				try{
					// Measured on decoded latitude/longitude, so the result is in degrees; the
					// repeated closing point adds a zero-length segment.
					List<Position> points = this.getPoints();
					double sizeOfPolygon = 0;
					for(int i = 0; i < points.size(); i++){
						sizeOfPolygon += Math.sqrt(Math.pow((points.get((i + 1) % points.size()).getLatitude() - points.get(i % points.size()).getLatitude()), 2) +
								Math.pow((points.get((i + 1) % points.size()).getLongitude() - points.get(i % points.size()).getLongitude()), 2));
					}
					return sizeOfPolygon;
				}
				catch(Exception e){
					// After a failure, the method falls through to return 0.
					LOG.error("Error calculating circumference");
				}
			}
			else if(this.getPosition() != null && radius != null){ //Circumference is 2*pi*r, if it is a circle instead of a polygon.
				return 2*Math.PI*radius;
			}
			return 0d;
		}

		// Address is delegated to the position of the location.
		@Override
	    @Transient
	    public String getAddress() {
	        // Needs a position; the address is stored on it, not on the zone.
	        return getPosition().getAddress();
	    }

		@Override
	    @Transient
	    public void setAddress(String address) {
	        getPosition().setAddress(address);
	    }

		@Override
		@JoinColumn(name="poi")
		@ManyToOne(targetEntity=BaseAddress.class)
		public Address getPoi() {
			return poi;
		}

		public void setPoi(Address poi) {
			this.poi = poi;
		}

		@Override
    	@Transient
		public Long getCustomerId() {
			// An explicit customerId wins over the owner's id; the result is null when neither is
			// available.
			if(customerId != null) {  return customerId; }
			return getOwner() != null ? getOwner().getId() : null;
        }
	}
