/*
 * Registers the design module's data binding mapper into the merged mapper used at runtime.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.github.kr328.clash.design.DataBinderMapperImpl());
  }
}
