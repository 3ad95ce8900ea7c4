package no.fenreza.findit.cmd;

import java.util.List;

import no.fenreza.findit.dao.LabelDAO;
import no.fenreza.findit.domain.LabelImpl;

/**
 * Fetches the Item's item type and id, and maps its labels to a list of LabelImpl objects
 *
 */
public class FindLabelsForItemCmd extends DataAccessCommand {
    private String type = null;
    private Long id = null;
    private List<LabelImpl> lbls = null;

    /**
     * @param type One of Item.ITEM_TYPES -> maps to field labelItemType
     *        in LabelImpl
     * @param id Id of the labeled type -> maps to field labelItemId
     *        in LabelImpl
     */
    public FindLabelsForItemCmd(String type, long id) {
        // id is a primitive long, so it is never null here; type is stored as given, null
        // included.
        this.type = type;
        this.id = id;
    }

    /**
     * Result is a list of LabelImpl objects according to the type and id given
     * in the constructor.
     * @return the labels found
     */
    public List<LabelImpl> getLabels() {
        // Null until execute() succeeds.
        return lbls;
    }

    @Override
    public void execute() throws CommandException {
        try{
            lbls = daoFactory.getLabelDAO().findByItemTypeAndItemId(new LabelDAO.ItemIdType(id,type));

        } catch (Exception e) {
            // Any failure, checked or runtime, becomes a CommandException.
            throw new CommandException("failed to find labels for type and id = "+type+" "+id);
        }
    }

}
