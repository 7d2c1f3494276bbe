/*
 * Callbacks that report a tapped station, either by list position or from a search.
 */
package allradio

interface OnStationClicked {
    fun onStationClicked(position: Int, url: String, logoUrl: String, stationName: String)
    fun onSearchedStationClicked(
        stationName: String,
        searchString: String
    )
}
