/*
 * Built once, at construction, and lookups go through each mapper added there; here there is only
 * one.
 */
package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil uses: the home screen's mapper and, through it,
 * its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.norletor.homescreen.DataBinderMapperImpl());
  }
}
