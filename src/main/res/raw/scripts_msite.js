/* Run by the change reservation screen in the booking site's pages. */
function addStyle(css) {
    var style = document.getElementById("orariotreni_style");
    if (!style) {
        style = document.createElement("style");
        style.id = "orariotreni_style";
        document.getElementsByTagName("head")[0].appendChild(style);
    }
    style.textContent = css;
}
