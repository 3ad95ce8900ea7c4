package no.fenreza.findit.domain;

/**
 * Only an id is required of an owner; nothing else is exposed.
 */
public interface Owner {

    /**
     * Id of entity.
     *
     * @return id of entity.
     */
    public Long getId();
}
