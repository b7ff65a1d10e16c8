/*
 * Mutable box letting a called method hand a value back out.
 */
package com.norletor.homescreen.addingapps;

public class Holder<T> {
  public T value;

  public Holder(T value){
    this.value = value;
  }
}
