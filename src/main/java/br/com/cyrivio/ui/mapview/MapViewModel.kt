/*
 * Drives the map screen: search() turns the typed query into candidate places, choose() fetches
 * routes from the device's last known position to a chosen place and scores each with the server's
 * per-point quality, and openStreetView() loads a street photo for a tapped point. All screen
 * state lives in one MapUi inside a MutableStateFlow, and every action replaces it with a modified
 * copy, so the screen always sees one consistent snapshot. search and choose both clear the old
 * places and routes and raise loading before the network call, and lower it only after the result
 * or an error message is stored. routeUi turns one route and its scores into coloured runs,
 * distance-weighted percentages and a comfort index.
 */
package br.com.cyrivio.ui.mapview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.cyrivio.data.prefs.AppPreferences
import br.com.cyrivio.data.remote.ApiClient
import br.com.cyrivio.data.remote.PlaceResult
import br.com.cyrivio.data.remote.RouteResult
import br.com.cyrivio.data.remote.fetchRoutes
import br.com.cyrivio.data.remote.routeQuality
import br.com.cyrivio.data.remote.searchPlaces
import br.com.cyrivio.data.remote.streetViewImage
import br.com.cyrivio.domain.model.ComfortLevel
import br.com.cyrivio.domain.repository.ReadingRepository
import br.com.cyrivio.sync.SegmentBuilder
import com.google.android.gms.location.FusedLocationProviderClient
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * selected is an index into routes, an empty message means there is nothing to show, and a
 * non-null streetView means the photo dialog is open.
 */
data class MapUi(
    val query: String = "",
    val places: List<PlaceResult> = emptyList(),
    val routes: List<RouteUi> = emptyList(),
    val selected: Int = 0,
    val loading: Boolean = false,
    val message: String = "",
    val streetView: StreetViewUi? = null,
)

/**
 * Busca de destino, rotas do OSRM avaliadas pela qualidade do servidor e fotos de rua. The
 * constructor is the one MapViewModel_Factory calls; the map reads nothing from the local
 * readings or the preferences.
 */
@HiltViewModel
class MapViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val api: ApiClient,
    private val repository: ReadingRepository,
    private val fused: FusedLocationProviderClient,
    private val prefs: AppPreferences,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen gets the read-only view below.
     */
    private val _ui = MutableStateFlow(MapUi())
    val ui: StateFlow<MapUi> = _ui

    fun setQuery(v: String) {
        _ui.value = _ui.value.copy(query = v)
    }

    fun search() {
        // Trimming before the blank check makes a query of only spaces do nothing, and the trimmed
        // text is both what is searched and what the not-found message quotes.
        val q = _ui.value.query.trim()
        if (q.isBlank()) return
        viewModelScope.launch {
            // Clearing places and routes before the call keeps a stale list from showing while the
            // new search is pending.
            _ui.value = _ui.value.copy(loading = true, message = "", places = emptyList(), routes = emptyList())
            // Each branch builds the new state from _ui.value read after the network call returns,
            // so edits made meanwhile, such as setQuery, are kept.
            _ui.value = try {
                val places = api.searchPlaces(q)
                _ui.value.copy(places = places, message = if (places.isEmpty()) "Nenhum lugar encontrado para \"$q\"." else "")
            } catch (e: Exception) {
                _ui.value.copy(message = "Busca indisponível: ${e.message}")
            }
            // Loading is lowered in its own step, so it drops after success and after failure
            // alike.
            _ui.value = _ui.value.copy(loading = false)
        }
    }

    /** Rotas da posição atual até [place], cada uma avaliada ponto a ponto pelo servidor. */
    fun choose(place: PlaceResult) {
        viewModelScope.launch {
            // selected goes back to 0 so an index from the previous route list cannot point past
            // the new one.
            _ui.value = _ui.value.copy(loading = true, message = "", places = emptyList(), routes = emptyList(), selected = 0)
            _ui.value = try {
                // A null here means either no cached position or a failed lookup; both end in the
                // GPS message below.
                val here = lastLocation()
                if (here == null) {
                    _ui.value.copy(message = "Posição atual indisponível — ligue o GPS e tente de novo.")
                } else {
                    // fetchRoutes takes longitude before latitude for both ends, the reverse of
                    // the place fields' usual order.
                    val routes = api.fetchRoutes(here.longitude, here.latitude, place.lon, place.lat)
                        .map { routeUi(it, api.routeQuality(it.points)) }
                    _ui.value.copy(routes = routes, message = if (routes.isEmpty()) "Nenhuma rota até ${place.name}." else "")
                }
            } catch (e: Exception) {
                _ui.value.copy(message = "Rotas indisponíveis: ${e.message}")
            }
            _ui.value = _ui.value.copy(loading = false)
        }
    }

    /**
     * The index refers to the routes list, which choose resets to 0 each time it fills.
     */
    fun select(index: Int) {
        _ui.value = _ui.value.copy(selected = index)
    }

    /** Abre a foto de rua mais próxima do ponto. */
    fun openStreetView(lat: Double, lon: Double, level: ComfortLevel) {
        // The dialog opens at once with the point and level; the value built after the download
        // replaces it.
        _ui.value = _ui.value.copy(streetView = StreetViewUi(lat, lon, level))
        viewModelScope.launch {
            val atual = try {
                val photo = api.streetViewImage(lat, lon)
                // A null photo gives a null image and a null date, so the dialog can show that no
                // photo was found.
                StreetViewUi(lat, lon, level, loading = false,
                    image = photo?.let { BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size) }, date = photo?.date)
            } catch (e: Exception) {
                // On any error the dialog stays open with loading off and no image.
                StreetViewUi(lat, lon, level, loading = false)
            }
            // A photo that arrives after the dialog was closed or moved to another point is dropped.
            if (_ui.value.streetView?.let { it.lat == lat && it.lon == lon } == true) {
                _ui.value = _ui.value.copy(streetView = atual)
            }
        }
    }

    /**
     * Clearing streetView closes the dialog and also makes openStreetView drop any photo still on
     * its way.
     */
    fun closeStreetView() {
        _ui.value = _ui.value.copy(streetView = null)
    }

    /**
     * Either listener resumes the coroutine, so a failed lookup reads as no position instead of an
     * exception.
     */
    @SuppressLint("MissingPermission")
    private suspend fun lastLocation(): Location? = suspendCancellableCoroutine { cont ->
        fused.lastLocation
            .addOnSuccessListener { cont.resume(it) }
            .addOnFailureListener { cont.resume(null) }
    }
}

/**
 * Monta a rota para a tela: cada trecho entre dois pontos leva o nível do ponto inicial
 * (sem nota → UNKNOWN); trechos vizinhos do mesmo nível formam um [RouteSegment]. Percentuais e
 * índice de conforto são ponderados pela distância; o índice ignora os trechos sem nota.
 */
internal fun routeUi(route: RouteResult, scores: List<Int?>): RouteUi {
    // For points A, B, C, D whose three scores give levels L1, L1 and L2, the result is two runs,
    // [L1: A, B, C] and [L2: C, D].
    val pts = route.points
    val segments = mutableListOf<RouteSegment>()
    val distPorNivel = mutableMapOf<ComfortLevel, Double>()
    var somaNotas = 0.0
    var distComNota = 0.0
    // With fewer than two points the loop does not run: there are no segments, every percentage is
    // 0 and the index is null.
    for (i in 0 until pts.size - 1) {
        // When scores is shorter than the point list, the missing trailing segments count as
        // UNKNOWN.
        val score = scores.getOrNull(i)
        val nivel = score?.let { ComfortLevel.fromScore(it) } ?: ComfortLevel.UNKNOWN
        val ultimo = segments.lastOrNull()
        // Runs share their boundary point, so consecutive runs touch on the map.
        if (ultimo?.level == nivel) segments[segments.lastIndex] = ultimo.copy(points = ultimo.points + pts[i + 1])
        else segments += RouteSegment(nivel, listOf(pts[i], pts[i + 1]))
        val d = SegmentBuilder.distanceM(pts[i].first, pts[i].second, pts[i + 1].first, pts[i + 1].second)
        distPorNivel[nivel] = (distPorNivel[nivel] ?: 0.0) + d
        if (score != null) {
            // Scores are weighted by length: 100 m at 80 and 50 m at 40 give (8000 + 2000) / 150 ≈
            // 66.7, rounded to 67.
            somaNotas += score * d
            distComNota += d
        }
    }
    // The total includes distance with no score, so unknown stretches lower the other three
    // percentages.
    val total = distPorNivel.values.sum()
    // Each percentage is rounded on its own, so the four need not add to 100; three equal shares
    // give 33 + 33 + 33 = 99.
    fun pct(level: ComfortLevel) = if (total <= 0) 0 else ((distPorNivel[level] ?: 0.0) * 100 / total).roundToInt()
    return RouteUi(
        segments = segments,
        allPoints = pts,
        distanceM = route.distanceM,
        durationS = route.durationS,
        pctGood = pct(ComfortLevel.COMFORTABLE),
        pctModerate = pct(ComfortLevel.MODERATE),
        pctBad = pct(ComfortLevel.UNCOMFORTABLE),
        pctUnknown = pct(ComfortLevel.UNKNOWN),
        comfortIndex = if (distComNota > 0) (somaNotas / distComNota).roundToInt() else null,
        // The first point of each uncomfortable run marks where attention is needed.
        attentionPoints = segments.filter { it.level == ComfortLevel.UNCOMFORTABLE }.map { it.points.first() },
    )
}
