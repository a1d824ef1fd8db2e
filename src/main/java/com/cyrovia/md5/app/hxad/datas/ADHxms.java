package com.cyrovia.md5.app.hxad.datas;

import app.StringDecoder;
import app.placeholder.EmptyStub;

import java.util.List;

public class ADHxms {

    private String mn;
    private int st;
    private List<EmptyStub> gs;

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public List<EmptyStub> getGs() {
        return gs;
    }

    public void setGs(List<EmptyStub> gs) {
        this.gs = gs;
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + mn + '\'' +
                StringDecoder.decode(new byte[]{}, new byte[]{}) + st +
                StringDecoder.decode(new byte[]{}, new byte[]{}) + gs +
                '}';
    }
}
