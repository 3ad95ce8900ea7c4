package no.fenreza.findit.domain;

/**
 * typeName and type are separate properties with separate accessors, so keep them apart when
 * copying or mapping. Minimum, maximum and priority are boxed. They can be null and must be
 * checked before being unboxed to primitives.
 */
public interface Decoration {
    
    public String getResourceId();
    
    public void setResourceId(String resourceId);
    
    public String getTypeName();

    public void setTypeName(String type);
    
    public String getGroupName();

    public void setGroupName(String groupName);

    /**
     * @return the key
     */
    public String getKey();

    /**
     * @param key the key to set
     */
    public void setKey(String key);

    /**
     * @return the value
     */
    public String getValue();

    /**
     * @param value the value to set
     */
    public void setValue(String value);

    /**
     * @return the minimum
     */
    public Double getMinimum();

    /**
     * @param minimum the minimum to set
     */
    public void setMinimum(Double minimum);

    /**
     * @return the maximum
     */
    public Double getMaximum();

    /**
     * @param maximum the maximum to set
     */
    public void setMaximum(Double maximum);

    /**
     * @return the type
     */
    public String getType();

    /**
     * @param type the type to set
     */
    public void setType(String type);

    /**
     * @return the priority
     */
    public Integer getPriority();

    
    /**
     * @param priority the priority to set
     */
    public void setPriority(Integer priority);


    /**
     * @return the color
     */
    public String getColor();


    /**
     * @param color the color to set
     */
    public void setColor(String color);

    
    /**
     * @return the behavior
     */
    public String getBehavior();

    /**
     * @param behavior the behavior to set
     */
    public void setBehavior(String behavior);

    /**
     * @return the imageUrl
     */
    public String getImageUrl();

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl);

    /**
     * @return the meta
     */
    public String getMeta();

    /**
     * @param meta the meta to set
     */
    public void setMeta(String meta);
    
    /**
     * @return the owner
     */
    public Customer getOwner();

    /**
     * @param owner the owner to set
     */
    public void setOwner(Customer owner);

}
