// Stand-in for the Baidu location SDK (com.baidu.location): one location fix, here just its address.
package com.baidu.location;

public class BDLocation {

    private Address address = new Address.Builder().build();

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public String getAddrStr() {
        return address.address;
    }
}
