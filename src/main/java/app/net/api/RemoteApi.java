package app.net.api;

import b.a.h_2;

import e.c0;

import i.q.f_2;
import i.q.x;

public interface RemoteApi {
    @f_2
    h_2<c0> get(@x String url);
}
