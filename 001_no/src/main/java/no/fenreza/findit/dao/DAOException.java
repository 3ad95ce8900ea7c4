package no.fenreza.findit.dao;

/**
 * Unchecked, so DAO methods that throw it need no throws clause.
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

}
