/* Stand-in for libcocos2dcpp, the Cocos2d-x engine's and the game's native code, which are not in this
 * project. QuaraDor's static block loads it; the build compiles this empty source into a shared library. */
