/*
 * JPA entity for a named role within a role domain, bound to an owner through a ClassName entity
 * plus a numeric id, and optionally to a ServiceProvider. Permissions, custom permissions and
 * approved IPs each persist as one TEXT column holding a serialized string. The transient
 * accessors convert that string to and from a set or map through the util classes on every call,
 * so no parsed form is kept in the entity. Equality and hashing depend only on the generated id.
 */
package no.fenreza.security.jpa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.ServiceProvider;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;
import no.fenreza.security.util.SetToStringUtil;

@Entity
@javax.persistence.Table(name = "BaseRole")
public class BaseRole {

    private String name, roleDomain;
    /**
     * ownerClass and ownerId together name the owner: the ClassName row gives its type, while
     * ownerId is a plain numeric column with no join mapping.
     */
    private ClassName ownerClass;
    private Long ownerId;
    private Long id;
    private String resourceId;
    private String permissionString,customPermissionString;
    private ServiceProvider serviceProvider;
    private String approvedIpString;

    public BaseRole() {
    }

    /**
     * Leaves id and resourceId null; id is filled by the generator when JPA persists the entity.
     */
    public BaseRole(String name, String roleDomain, ClassName ownerClass, Long ownerId) {
        this.name = name;
        this.roleDomain = roleDomain;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId;
    }
    
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * When unset, the web application gets a new random UUID, which is kept in the field for later
     * calls; other application types get null. JPA reads this getter, so a web-created row is
     * saved with a generated value.
     */
    public String getResourceId() {
        return 
            resourceId == null ? 
                (Environment.getApplicationType() == Environment.Application.WEB ? 
                    (resourceId = UUID.randomUUID().toString()) : null) : 
                resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @ManyToOne(optional = true,targetEntity = ServiceProviderImpl.class,fetch = FetchType.LAZY)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public String getName() {
        return name;
    }

    public void setName(String roleName) {
        this.name = roleName;
    }

    @ManyToOne(targetEntity = ClassName.class)
    public ClassName getOwnerClass() {
        return ownerClass;
    }

    public void setOwnerClass(ClassName ownerClass) {
        this.ownerClass = ownerClass;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getRoleDomain() {
        return roleDomain;
    }

    public void setRoleDomain(String roleDomain) {
        this.roleDomain = roleDomain;
    }

    @Column(columnDefinition = "TEXT")
    public String getPermissionString() {
        return permissionString;
    }

    public void setPermissionString(String permissionString) {
        this.permissionString = permissionString;
    }

    @Transient
    public Set<String> getPermissionList() {
        return SetToStringUtil.deserialize(getPermissionString());
    }

    @Transient
    public void setPermissionList(Set<String> permissionList) {
        this.setPermissionString(
                SetToStringUtil.serialize(permissionList)
        );
    }

    @Column(columnDefinition = "TEXT")
    public String getCustomPermissionString() {
        return customPermissionString;
    }

    public void setCustomPermissionString(String customPermissionString) {
        this.customPermissionString = customPermissionString;
    }

    @Transient
    public Map<String,String> getCustomPermissionMap(){
        return MapToStringUtil.deserializeMapFromString(customPermissionString);
    }
    
    @Transient
    public void setCustomPermissionMap(Map<String,String> map){
        this.customPermissionString = 
                MapToStringUtil.serializeMapToString(map);
    }

    @Column(columnDefinition = "TEXT")
    public String getApprovedIpString() {
        return approvedIpString;
    }

    public void setApprovedIpString(String approvedIpString) {
        this.approvedIpString = approvedIpString;
    }

    @Transient
    public Set<String> getApprovedIp(){
        // The approved IPs are stored as a list string; wrapping the result in a HashSet collapses
        // any duplicates read back from the column.
        return new HashSet<>(ListToStringUtil.deserialize(getApprovedIpString()));
    }

    @Transient
    public void setApprovedIp(Set<String> list){
        // Copies the set into a list before serializing; a null set throws NullPointerException
        // from the ArrayList constructor.
        this.setApprovedIpString(ListToStringUtil.serialize(
                new ArrayList<>(list)
        ));
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof BaseRole)){
            return false;
        }
        BaseRole o = (BaseRole)obj;
        // Two unsaved roles (both with a null id) compare equal, so only one of them survives in a
        // HashSet; once persisted, equality follows the database id alone.
        return id == null ? o.id == null : id.equals(o.id);
    }

    @Override
    public int hashCode() {
        // Unsaved roles hash to 0; otherwise the value is twice id.hashCode(), e.g. id 7 gives 14,
        // which keeps equal ids on equal hashes as equals requires.
        return id == null ? 0 : id.hashCode()+id.hashCode();
    }
    
    
}
