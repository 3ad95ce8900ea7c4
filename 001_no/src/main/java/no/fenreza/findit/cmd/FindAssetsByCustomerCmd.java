/*
 * Lists a customer's assets that are not marked deleted, starting from either a customer object or
 * a customer id. A supplied customer object is used directly; otherwise the id is looked up, and
 * an unknown id fails. If both are null, execute leaves the list empty. Any failure is rethrown as
 * a CommandException whose message names the customer id, or uses a generic customer message when
 * a customer object was supplied.
 */
package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;

/**
 * Locates multiple Assets based on Customer
 */
public class FindAssetsByCustomerCmd extends DataAccessCommand {

	private Long customerId;
	private Customer customer;
	/**
	 * Never null: it starts empty, and execute only ever assigns new lists.
	 */
	private List<Asset> assets = new ArrayList<Asset>();

	public FindAssetsByCustomerCmd(Long customerId) {
		super();
		this.customerId = customerId;
	}

	public FindAssetsByCustomerCmd(Customer customer) {
		super();
		this.customer = customer;
	}

	public List<Asset> getAssets(){
		return this.assets;
	}

	@Override
	public void execute() throws CommandException {
		CustomerImpl c = null;
		try{
			AssetDAO assetDao = this.daoFactory.getAssetDAO();
			CustomerDAO customerDao = this.daoFactory.getCustomerDAO();

		if(customer != null){
			// The supplied customer must be a CustomerImpl; any other implementation throws
			// ClassCastException, which the catch turns into a CommandException.
			c = (CustomerImpl) customer;
			List<Asset> tempAssets = new ArrayList<Asset>();
			this.assets = new ArrayList<Asset>();
			tempAssets.addAll(assetDao.findByOwner(c));
			for(Asset a:tempAssets){
			a.getName();//init
			// Assets marked deleted are left out; the DAO result was first copied into a temporary
			// list.
			if(!a.isDeleted()){
				this.assets.add(a);
			}
			}
		}else if(customerId != null){
			c = customerDao.findById(customerId);
			if(c == null){
				// Thrown inside the try, so the catch replaces this message with the generic
				// message for the customer id.
				throw new CommandException("no customer with id " + customerId);
			}
			List<Asset> tempAssets = new ArrayList<Asset>();
			this.assets = new ArrayList<Asset>();
			tempAssets.addAll(assetDao.findByOwner(c));
			for(Asset a:tempAssets){
			a.getName();//init
			if(!a.isDeleted()){
				this.assets.add(a);
			}
			}
		}
		}catch (Exception e) {
                  if(customer != null){
			throw new CommandException("failed to find assets for customer");
		  }else {
			throw new CommandException("failed to find asset with customerid= " + customerId);
		  }
        }
	}

}
