// Stand-in for the common library's keep marker (tells a shrinker to leave the type alone); no effect here.
package com.tds.common.annotation;

public @interface Keep {
}
