package no.fenreza.findit.cmd;

import java.io.Serializable;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.AssetTypeDAO;
import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetTypeImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;

/**
 * A mandatory check is done that no Asset with the same name exists for the
 * specified owner (customer)
 */
public class CreateAssetCmd extends DataAccessCommand implements Serializable {

  private static final long serialVersionUID = 5111657676809326302L;

  private Long customerId;
  private String name;
  private String description;
  private String assetType;

  private Asset asset;

  /**
   *
   * @param customerId the customer which will be the owner
   * @param name must be unique for the customer
   * @param description
   * @param assetType an existing asset type for the customer
   */
  public CreateAssetCmd(Long customerId,
          String name,
          String description,
          String assetType) {
    super();
    // Bad arguments fail here, at construction, rather than later when the handler executes the
    // command.
    if (customerId == null) {
      throw new IllegalArgumentException("Argument customerId cannot be null");
    }
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("Argument name cannot be null or empty");
    }
    this.customerId = customerId;
    this.name = name;
    this.description = description;
    this.assetType = assetType;
  }

  /**
   * 
   * @return a new ({@link Asset}) or null if creation was unsuccessful
   */
  public Asset getAsset() {
    // Stays null until execute has saved the asset.
    return this.asset;
  }

  @Override
  public void execute() throws CommandException {
    CustomerDAO customerDAO = daoFactory.getCustomerDAO();
    AssetDAO assetDAO = daoFactory.getAssetDAO();
    AssetTypeDAO assetTypeDAO = daoFactory.getAssetTypeDAO();
    CustomerImpl owner = customerDAO.findById(customerId);

    // An unknown customer aborts before any lookup or save is done.
    if (owner == null) {
      throw new CommandException("Customer not found, id " + customerId);
    }
    // asset type may be null
    AssetTypeImpl type;
    // A null type name leaves the asset untyped. A given name is looked up only among this owner's
    // types, and the result is passed on unchanged.
    if (assetType == null) {
      type = null;
    } else {
      type = assetTypeDAO.findByOwnerAndName(owner, assetType);
    }

    // The name only has to be unique per owner. The same name under another customer is allowed.
    if (assetDAO.findByOwnerAndName(owner, name) != null) {
      throw new CommandException("Asset with name " + name
              + " already exists for owner " + owner);
    }
    // Only the instance returned by saveOrUpdate is kept, so getAsset reflects what was stored.
    asset = assetDAO.saveOrUpdate((AssetImpl) DomainFactory.createAsset(name, description,
                                                                        owner, type));
  }

}
