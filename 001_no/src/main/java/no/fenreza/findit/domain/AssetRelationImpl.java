/*
 * JPA entity that stores an AssetRelation. Every setter of a side's type, id or resource id
 * recomputes both combined keys through updateCombos, so the combo columns follow the parts.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="ASSET_RELATION")
public class AssetRelationImpl implements  AssetRelation, Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String fromType;
	private Long fromId;
	private String fromResourceId;
	private String fromCombo;
	private String toType;
	private Long toId;
	private String toResourceId;
	private String toCombo;
	private String meta;
	private Customer owner;
	
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	@Override
	@Column(nullable=false)
	public String getFromType() {
		return fromType;
	}
	@Override
	public void setFromType(String subjectType) {
		this.fromType = subjectType;
		updateCombos();
	}
	@Override
	public String getFromResourceId() {
		return fromResourceId;
	}
	@Override
	public void setFromResourceId(String fromResourceId) {
		this.fromResourceId = fromResourceId;
		updateCombos();
	}
	@Override
	public String getToResourceId() {
		return toResourceId;
	}
	@Override
	public void setToResourceId(String toResourceId) {
		this.toResourceId = toResourceId;
		updateCombos();
	}
	@Override
	@Column(nullable=false)
	public Long getFromId() {
		return fromId;
	}
	@Override
	public void setFromId(Long subjectId) {
		this.fromId = subjectId;
		updateCombos();
	}
	@Override
	@Column(nullable=false)
	public String getToType() {
		return toType;
	}
	@Override
	public void setToType(String objectType) {
		this.toType = objectType;
		updateCombos();
	}
	@Override
	@Column(nullable=false)
	public Long getToId() {
		return toId;
	}
	@Override
	public void setToId(Long objectId) {
		this.toId = objectId;
		updateCombos();
	}
	
	/**
	 * Joins type, id and resource id with string concatenation: type "asset", id 7 and resource id
	 * null give "asset7null". Both combos are rebuilt on every call, so a value set directly
	 * through setFromCombo or setToCombo lasts only until the next part setter runs.
	 */
	private void updateCombos() {
		setFromCombo(getFromType()+getFromId()+getFromResourceId());
		setToCombo(getToType()+getToId()+getToResourceId());
	}
	@Override
	@Column(nullable=false)
	public String getFromCombo() {
		return fromCombo;
	}
	/**
	 * Stores the value as given without checking it against the parts.
	 */
	@Override
	public void setFromCombo(String fromCombo) {
		this.fromCombo = fromCombo;
	}
	@Override
	@Column(nullable=false)
	public String getToCombo() {
		return toCombo;
	}
	@Override
	public void setToCombo(String toCombo) {
		this.toCombo = toCombo;
	}
	@Override
	@Column(columnDefinition="TEXT")
	public String getMeta() {
		return meta;
	}
	@Override
	public void setMeta(String meta) {
		this.meta = meta;
	}
	@Override
	@ManyToOne(targetEntity = CustomerImpl.class)
	public Customer getOwner() {
		return owner;
	}
	@Override
	public void setOwner(Customer owner) {
		this.owner = owner;
	}
}
