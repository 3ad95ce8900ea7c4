/*
 * Deletes a customer and everything it owns in a fixed order. First it clears references from
 * assets, asset records, asset groups, locations and sensor devices. It gathers their current and
 * valid positions, plus every position recorded by the customer's sensors, then detaches and
 * deletes those positions. Next it deletes owned entities type by type, removes access tokens,
 * unlinks the users, and deletes the customer and then the users. Any exception along the way is
 * wrapped in a CommandException, and deleted becomes true only after every step has succeeded.
 */
package no.fenreza.findit.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.dao.AccessTokenDAO;
import no.fenreza.findit.dao.AlarmDAO;
import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.AssetGroupDAO;
import no.fenreza.findit.dao.AssetRecordDAO;
import no.fenreza.findit.dao.AssetTypeDAO;
import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.dao.FinditUserDAO;
import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.dao.PositionDAO;
import no.fenreza.findit.dao.RuleCacheDAO;
import no.fenreza.findit.dao.RuleDAO;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetRecordImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;

public class DeleteCustomerCmd extends DataAccessCommand implements Serializable{

	private static final long serialVersionUID = -9025103477187772757L;

	private Long customerId;
	/**
	 * Set only at the end of a fully successful execute.
	 */
	boolean deleted = false;
	public DeleteCustomerCmd(Long customerId){
		this.customerId = customerId;
	}

	/**
	 * The customer must be non-null, because its id is read at once.
	 */
	public DeleteCustomerCmd(Customer customer){
		this(customer.getId());
	}

	public boolean isDeleted(){
	return deleted;
	}

	@Override
	public void execute() throws CommandException {
		try{
			CustomerDAO customerDAO = this.daoFactory.getCustomerDAO();
			CustomerImpl owner = customerDAO.findById(customerId);

			AssetDAO assetDAO = this.daoFactory.getAssetDAO();
			AssetRecordDAO assetRecordDAO = this.daoFactory.getAssetRecordDAO();
			AssetTypeDAO assetTypeDAO = this.daoFactory.getAssetTypeDAO();
			AssetGroupDAO assetGroupDAO = this.daoFactory.getAssetGroupDAO();
			LocationDAO locationDAO = this.daoFactory.getLocationDAO();
			AlarmDAO alarmDAO = this.daoFactory.getAlarmDAO();
			SensorDeviceDAO sensorDeviceDAO = this.daoFactory.getSensorDeviceDAO();
			RuleDAO ruleDAO = this.daoFactory.getRuleDAO();
			PositionDAO positionDAO = this.daoFactory.getPositionDAO();
			FinditUserDAO finditUserDAO = this.daoFactory.getFinditUserDAO();
			AccessTokenDAO accessTokenDAO = this.daoFactory.getAccessTokenDAO();
			RuleCacheDAO ruleCacheDAO = this.daoFactory.getRuleCacheDAO();

			// Filled from assets, locations and sensors. Because it is a set, a position shared by
			// several of them is detached and deleted only once.
			Set<PositionImpl> positions = new HashSet<>();

			//unlink all asset->*
			Set<AssetImpl> assets = assetDAO.findByOwner(owner);
			for (AssetImpl asset : assets){
				// Only the current position is checked here. The valid position is added as it is
				// and may be null; the null entry is removed later.
				if(asset.getMyPosition() != null){
				positions.add((PositionImpl)asset.getMyPosition());
				positions.add((PositionImpl)asset.getMyValidPosition());
				}
                // Clearing these links now means no asset still points at a position or an asset
                // type when those are deleted further down.
                asset.setPositionedBy(null);
                asset.setMyPosition(null);
                asset.setMyValidPosition(null);
				asset.setType(null);
				assetDAO.saveOrUpdate(asset);
			}

			//unlink all assetrecord->*
			Set<AssetRecordImpl> assetRecords = assetRecordDAO.findByOwner(owner);
			for (AssetRecordImpl assetRecord : assetRecords){
			// Breaks the record-to-asset link before any record or asset is deleted.
			assetRecord.setAsset(null);
			assetRecordDAO.saveOrUpdate(assetRecord);
			}

			//unlink all assetgroup->* (assets)
			Set<AssetGroupImpl> assetGroups = assetGroupDAO.findByOwner(owner);
			for (AssetGroupImpl group : assetGroups){
			// Empties each group's asset collection before the groups and assets are deleted
			// below.
			assetGroupDAO.clearAssets(group);
			assetGroupDAO.saveOrUpdate(group);
			}

			//unlink all locations->*
			Set<LocationImpl> locations = locationDAO.findByOwner(owner);
			for (LocationImpl location : locations){
				if(location.getMyPosition() != null){
				positions.add((PositionImpl)location.getMyPosition());
				positions.add((PositionImpl)location.getMyValidPosition());
				}
                location.setPositionedBy(null);
                location.setMyPosition(null);
                location.setMyValidPosition(null);
				locationDAO.saveOrUpdate(location);
			}

            Set<String> uuidSet = new HashSet<>();

			//unlink all sensor device->* 
			List<SensorDeviceImpl> sensors = sensorDeviceDAO.findByOwner(owner);
			for (SensorDeviceImpl sensor: sensors){
				if(sensor.getMyPosition() != null){
				positions.add((PositionImpl)sensor.getMyPosition());
				positions.add((PositionImpl)sensor.getMyValidPosition());
				}
				// Besides the sensor's own current and valid positions, every position the DAO
				// associates with this sensor is queued for deletion.
				positions.addAll(positionDAO.findAllBySensorDevice(sensor));

                uuidSet.add(sensor.getUuid());

				sensor.setPositionedBy(null);
                sensor.setMyPosition(null);
                sensor.setMyValidPosition(null);
				sensorDeviceDAO.saveOrUpdate(sensor);
			}

            // Valid positions were added without a null check, so the set can hold null. Dropping
            // it keeps the loops below from calling methods on null.
            positions.remove(null);
            //unlink all device->position where device.owner = customer
            for (PositionImpl p : positions) {
                // All positions are detached and saved in one pass before any of them is deleted,
                // so no position being deleted is still linked to a device.
                p.setSensorDevice(null);
                positionDAO.saveOrUpdate(p);
            }
			//then remove all position->* where sensor.owner = customer
            for (PositionImpl p: positions){
                positionDAO.delete(p);
            }

			// Owned entities are deleted only after all the cross references above have been
			// cleared. Sensor devices are deleted last of these.
			locationDAO.deleteAllByOwner(owner);

			alarmDAO.deleteAllByOwner(owner);

			assetGroupDAO.deleteAllByOwner(owner);
			assetTypeDAO.deleteAllByOwner(owner);
			assetRecordDAO.deleteAllByOwner(owner);
			assetDAO.deleteAllByOwner(owner);

			ruleDAO.deleteAllByOwner(owner);

			ruleCacheDAO.deleteByOwner(owner);

			sensorDeviceDAO.deleteAllByOwner(owner);

			List<FinditUserImpl> users = finditUserDAO.findByCustomer(owner);

			List<Long> finditUserIds = new ArrayList<>();
			// For each user, its tokens are deleted and its customer link is cleared and saved, so
			// the customer can be deleted while the user rows still exist. The user ids are
			// collected so the users can be removed afterwards.
			for(FinditUserImpl user:users){
				accessTokenDAO.deleteAllByUser(user);
				finditUserIds.add(user.getId());
				user.setCustomer(null);
				finditUserDAO.saveOrUpdate(user);
			}
			customerDAO.delete(owner);
			// Users go last, after the customer that referenced them is gone.
			finditUserDAO.deleteMultiple(finditUserIds);

			this.deleted = true;
		}catch(Exception e){
			// Every failure, including a CommandException, is wrapped with the customer id and the
			// original cause.
			throw new CommandException("Failed to delete customer with id " + customerId, e);
		}
	}

}
