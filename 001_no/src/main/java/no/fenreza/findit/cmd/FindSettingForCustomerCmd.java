package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.CustomerGroupDAO;
import no.fenreza.findit.domain.CustomerGroup;

/**
 * Command that finds a setting for a Customer, by delegating calls to the CustomerGroupDao.
 */
public class FindSettingForCustomerCmd extends DataAccessCommand {
	private String value;
	private CustomerGroup.Setting setting;
	private Long customerId;

	/**
	 * @param customerId ID of the customer
	 * @param setting the setting to look up
	 */
	public FindSettingForCustomerCmd(Long customerId, CustomerGroup.Setting setting) {
		this.customerId = customerId;
		this.setting = setting;
	}

	/**
	 * @return the value of the setting
	 */
	public String getValue() {
		return value;
	}

	@Override
	public void execute() throws CommandException {
		// No try/catch here, so DAO runtime exceptions reach the caller unwrapped. A null
		// customerId or setting goes straight to the DAO.
		CustomerGroupDAO dao = this.daoFactory.getCustomerGroupDAO();
			this.value = dao.findSettingForCustomer(customerId, setting);
	}

}
