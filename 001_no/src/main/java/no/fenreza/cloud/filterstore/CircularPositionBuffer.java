package no.fenreza.cloud.filterstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.domain.PositionImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Populates and maintains timestamp-sorted lists of position identifiers.
 * The purpose is to quickly find the identifier for the next position, skipping valid positions as long as no more than 10 valid positions are in the buffer.
 *
 */
public class CircularPositionBuffer {
    private final static Logger LOG = LoggerFactory.getLogger(CircularPositionBuffer.class);

    /**
     * Fewer than this many valid positions means valid slots are overwritten only when no
     * non-valid slot is left, which cannot happen once the buffer is full.
     */
    public final static int MINIMUM_VALID = 10;
    /**
     * With at most 10 valid among at least 30 entries, at least 20 are non-valid, so the search
     * below always finds a non-valid slot within one lap.
     */
    public final static int MINIMUM_BUFFER_SIZE = 3 * MINIMUM_VALID; // Buffer must be 3 times as large as the minimum number of valid positions

    private List<Long> positionIds = new ArrayList<>();
    private Map<Long, Boolean> positionValid = new HashMap<>();
    private int validCount = 0;
    private int currentIndex = 0;

    private final long id;
    private final String type;
    
    /**
     * One buffer per device id, shared by all threads; the type given on first use is kept for
     * that id.
     */
    private static final Map<Long, CircularPositionBuffer> buffer = new ConcurrentHashMap<>();

    public CircularPositionBuffer(long id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Reloads every indexed position of the device, oldest first, and resets all counters. Needs a
     * current Hibernate session available to the calling thread.
     */
    private void populateBuffer() {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        
        String hql = new StringBuilder("select new PositionImpl(p.id, p.valid) from PositionImpl p where p.")
                .append(type).append(".id = :deviceId AND p.index is not null ORDER BY p.timeStamp ASC")
                .toString();
            
        Query query = session.createQuery(hql);
        query.setLong("deviceId", id);
        
        List<PositionImpl> l = new ArrayList<>(query.list());
        validCount = 0;
        currentIndex = 0;
        positionIds.clear();
        positionValid.clear();
        
        for (PositionImpl p : l) {
            positionIds.add(p.getId());
            positionValid.put(p.getId(), p.getValid());
            
            if (p.getValid()) {
                ++validCount;
            }
            if (LOG.isTraceEnabled())
                LOG.trace(new StringBuilder("Adding to buffer for ").append(type).append(id).append(":").append(positionIds.size() - 1).append(" = ").append(p.getId()).append("/").append(p.getValid()).toString());
        }
        
        currentIndex = positionIds.size() - 1;  // This means the first position identified in the next round will be at index 0
    }
    
    /**
     * @param validPosition
     * @return Null if the buffer size is less than CircularPositionBuffer.MINIMUM_BUFFER_SIZE
     */
    public synchronized Long getNextPositionIdentifier(boolean validPosition) {
         // The database is read only while the buffer is under the minimum; once it is full, ids
         // are only reused from memory.
         if (positionIds.size() < MINIMUM_BUFFER_SIZE) {
            if (LOG.isTraceEnabled())
                LOG.trace(new StringBuilder("Buffer for ").append(type).append(id).append(" not full:").append(positionIds.size()).toString());
            
            populateBuffer();
            
            if (positionIds.size() < MINIMUM_BUFFER_SIZE) {
                if (LOG.isTraceEnabled())
                    LOG.trace(new StringBuilder("Buffer for ").append(type).append(id).append(" not full after populate:").append(positionIds.size()).toString());
                return null;
            }
        }
        
        int potentialIndex = currentIndex;
        // Scans one full lap starting just after currentIndex, e.g. size 30 and currentIndex 29
        // give candidates 0, 1, 2 and so on. If all were valid, the lap ends back on currentIndex.
        for (int n = 1; n < positionIds.size() + 1; n++) {
            potentialIndex = (currentIndex + n) % positionIds.size();

            if (validCount > MINIMUM_VALID) {
                break;  // with valid > 10 we accept a valid as well as a non-valid
            }
            
            if (!positionValid.get(positionIds.get(potentialIndex))) {
                break;
            }
            
            // We have a valid position, with valid count <= 10 so we continue to look for next position
        }

        if (positionValid.get(positionIds.get(potentialIndex)) != validPosition) {
            // When we switch from non-valid to valid, validCount is increased, when we switch from valid to non-valid, it is decreased
            if (validPosition)
                ++validCount;
            else
                --validCount;
        }
        
        // The chosen slot takes the new validity so later searches and validCount stay consistent
        // with it.
        currentIndex = potentialIndex;
        positionValid.put(positionIds.get(currentIndex), validPosition);
        return positionIds.get(currentIndex);
    }

    public static Long getNextPositionIdentifier(Long deviceId, String deviceType, boolean validPosition) {
        return buffer.computeIfAbsent(
                deviceId, 
                (did) -> new CircularPositionBuffer(deviceId, deviceType))
            .getNextPositionIdentifier(validPosition);
    }
    
    
}
