package no.fenreza.findit.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Puts one object into a bundle. The member is named by its id alone (memberId), which the
 * queries compare with the id of a beacon, a location or a location type.
 */
@Entity
@Table(name = "BUNDLE_MEMBERSHIP")
public class BundleMembershipImpl implements BundleMembership, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private Long memberId;
    private Bundle bundle;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    @ManyToOne(targetEntity = BundleImpl.class)
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
