// Stand-in for the MB network library's Callback: asynchronous call events.
package com.mb.lib.network.core;

public interface Callback<T> {
    void onStart(Call<T> call);

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);

    void onComplete(Call<T> call);
}
