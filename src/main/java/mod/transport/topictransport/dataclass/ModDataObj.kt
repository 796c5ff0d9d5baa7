package mod.transport.topictransport.dataclass

/**
 * One mod of light.json, filled by Gson; selectorMod40 is the favourite flag, kept in the
 * "Selector" preferences under vb5kQ.
 */
data class ModDataObj(
    val vb5kQ: String,
    val vb5kd4: String,
    val vb5ki1: String,
    val vb5kf2: String,
    val vb5kt3: String,
    var selectorMod40: Boolean
)
