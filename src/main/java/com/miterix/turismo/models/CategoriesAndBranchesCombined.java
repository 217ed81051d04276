/*
 * Flattens either a Branch or a Category into one row type so that a single list can hold both.
 * Each constructor copies the fields of its own source kind and sets the type tag that getType
 * returns. Fields of the other kind keep Java defaults: a category row has a null address and
 * business, false flags and the empty phones array, while a branch row has parentId 0,
 * subcategoriesCount 0 and a null name. Callers should check getType before reading the getters
 * that belong to only one kind.
 */
package com.miterix.turismo.models;

import java.util.Date;

/**
 * Wraps either a category or a branch so both can be treated in the same list
 */
public class CategoriesAndBranchesCombined {
    private int id;
    private int businessId;
    private String address;
    private String description;
    private boolean headquarters;
    private Location location;
    private boolean userFavorited;
    private boolean hasAdvertising;
    private boolean hasCardImage;
    private Date deleteDate;
    private Metadata[] metadata;
    private Business business;
    private Phone[] phones = new Phone[0];

    private int parentId;
    private int subcategoriesCount;
    private String name;

    private CategoriesAndBranchesCombinedType categoriesAndBranchesCombinedType;

    public enum CategoriesAndBranchesCombinedType {
        CATEGORY,
        BRANCH
    }

    /**
     * Values are copied when the row is built, so later changes to the Branch's ids, strings or
     * flags are not seen here. Location, metadata, business and phones are the very object
     * references that the Branch's getters returned.
     */
    public CategoriesAndBranchesCombined(Branch branch) {
        id = branch.getId();
        businessId = branch.getBusinessId();
        address = branch.getAddress();
        description = branch.getDescription();
        headquarters = branch.getHeadquarters();
        location = branch.getLocation();

        userFavorited = branch.getUserFavorited();
        hasAdvertising = branch.getHasAdvertisings();
        hasCardImage = branch.getHasCardImage();

        deleteDate = branch.getDeleteDate();
        metadata = branch.getMetadata();

        business = branch.getBusiness();
        phones = branch.getPhones();

        categoriesAndBranchesCombinedType = CategoriesAndBranchesCombinedType.BRANCH;
    }

    /**
     * Only id is filled by both constructors, so a category and a branch with the same number give
     * the same getId value.
     */
    public CategoriesAndBranchesCombined(Category category) {
        id = category.getId();
        parentId = category.getParentId();
        subcategoriesCount = category.getSubcategoriesCount();
        name = category.getName();

        categoriesAndBranchesCombinedType = CategoriesAndBranchesCombinedType.CATEGORY;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public int getSubcategoriesCount() {
        return subcategoriesCount;
    }

    public String getName() {
        return name;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public boolean getHeadquarters() {
        return headquarters;
    }

    public Location getLocation() {
        return location;
    }

    public boolean getUserFavorited() {
        return userFavorited;
    }

    public boolean getHasAdvertisings() {
        return hasAdvertising;
    }

    public boolean getHasCardImage() {
        return hasCardImage;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public Metadata[] getMetadata() {
        return metadata;
    }

    public Business getBusiness() {
        return business;
    }

    public Phone[] getPhones() {
        return phones;
    }

    public CategoriesAndBranchesCombinedType getType() {
        return categoriesAndBranchesCombinedType;
    }
}
