package com.braroto.sdk.play.entity;

/** A CDE node: where a video can be fetched. */
public class Node {
    private String location;

    public Node(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
