// Stand-in for the Baidu location SDK (com.baidu.location): the address of a location fix.
package com.baidu.location;

public final class Address {
    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    private Address(Builder builder) {
        this.address = builder.address;
        this.country = builder.country;
        this.province = builder.province;
        this.city = builder.city;
        this.district = builder.district;
        this.street = builder.street;
    }

    public static class Builder {
        private String address;
        private String country;
        private String province;
        private String city;
        private String district;
        private String street;

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        public Address build() {
            StringBuilder full = new StringBuilder();
            for (String part : new String[]{country, province, city, district, street}) {
                if (part != null) {
                    full.append(part);
                }
            }
            address = full.toString();
            return new Address(this);
        }
    }
}
