// Stand-in for the Baidu location SDK (com.baidu.location): the address of a location fix.
package com.baidu.location;

public final class Address {
    public final String address;
    public final String province;
    public final String city;
    public final String district;

    private Address(Builder builder) {
        this.province = builder.province;
        this.city = builder.city;
        this.district = builder.district;
        StringBuilder full = new StringBuilder();
        for (String part : new String[]{province, city, district}) {
            if (part != null) {
                full.append(part);
            }
        }
        this.address = full.toString();
    }

    public static class Builder {
        private String province;
        private String city;
        private String district;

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

        public Address build() {
            return new Address(this);
        }
    }
}
