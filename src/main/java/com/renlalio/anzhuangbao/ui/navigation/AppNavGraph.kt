/*
 * Hosts the app's two screens in one NavHost that opens on the home route. Both screens get the
 * same controller, so either can push or pop entries on it. The PDF screen is reached through the
 * route template in Routes and receives its URL and filename as string arguments.
 */
package com.renlalio.anzhuangbao.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.renlalio.anzhuangbao.ui.screens.home.HomeScreen
import com.renlalio.anzhuangbao.ui.screens.pdf.PdfViewScreen

@Composable
fun AppNavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    NavHost(
        navController = navController,
        startDestination = Routes.HOME,
        modifier = modifier
    ) {
        composable(Routes.HOME) {
            HomeScreen(navController = navController)
        }
        // The names pdfUrl and filename must match the placeholders in Routes.PDF_VIEW and the
        // keys read below.
        composable(
            route = Routes.PDF_VIEW,
            arguments = listOf(
                navArgument("pdfUrl") { type = NavType.StringType },
                navArgument("filename") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val pdfUrl = backStackEntry.arguments?.getString("pdfUrl") ?: ""
            // Navigation has already undone the Uri.encode step in Routes.pdfView. A missing
            // argument gives an empty string rather than null.
            val filename = backStackEntry.arguments?.getString("filename") ?: ""
            PdfViewScreen(
                navController = navController,
                pdfUrl = pdfUrl,
                filename = filename
            )
        }
    }
}
