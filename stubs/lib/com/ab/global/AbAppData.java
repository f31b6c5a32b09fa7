// Stand-in for the AndBase library's AbAppData: the library's global settings holder, which the
// app's BaseAppData extends (and where it declares its own DEBUG flag).
package com.ab.global;

public class AbAppData {
}
