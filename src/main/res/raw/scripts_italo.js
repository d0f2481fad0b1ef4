/* Functions the Italo purchase screen calls on the site's pages (sent again before each call). */
function addStyle(css) {
    var style = document.getElementById('orariotreni-style');
    if (!style) {
        style = document.createElement('style');
        style.id = 'orariotreni-style';
        document.head.appendChild(style);
    }
    style.textContent = css;
}
/* Tells the app which fare the user picked, so that Next can buy it. */
function listenToFares() {
    var fares = document.querySelectorAll('input[type=radio][name^=fare]');
    for (var i = 0; i < fares.length; i++) {
        fares[i].addEventListener('change', function () { orariotreni.onFareSelected(this.id); });
    }
}
function setField(name, value) {
    var field = document.getElementsByName(name)[0];
    if (field) field.value = value;
}
/* Fills the card form of the payment page: number, month (MM), year (YYYY), holder. */
function setCreditCart(number, month, year, holder) {
    setField('CardNumber', number);
    setField('ExpMonth', month);
    setField('ExpYear', year);
    setField('CardHolder', holder);
}
